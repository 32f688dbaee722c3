package de.privitia.bierverkostung.beer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractCursorAdapter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This {@code RecyclerView.Adapter} provides the cursor that represents the data set.
 *
 * @see de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry
 */
@AllNonnull
@NotThreadSafe
final class BeerCursorAdapter extends AbstractCursorAdapter<BeerViewHolder> {

    /**
     * Creates a {@code BeerCursorAdapter} instance.
     *
     * @param context  the {@code Context} to access resources.
     * @param listener a {@code View.OnClickListener} which is called when a view holder / item
     *                 has been clicked.
     */
    public BeerCursorAdapter(final Context context,
                             @Nullable final View.OnClickListener listener) {
        // Every row uses the beer_item layout; the click listener may be null.
        super(context, R.layout.beer_item, listener);
    }

    @Override
    protected BeerViewHolder doCreateViewHolder(final View view,
                                                @Nullable final View.OnClickListener listener) {
        return new BeerViewHolder(view, listener);
    }

    @Override
    protected void doBindViewHolder(final BeerViewHolder viewHolder,
                                    final Cursor cursor,
                                    final Context context) {
        // Builds the beer from the current cursor row, which also runs one photo query per bind.
        // For an empty cursor the result is null and the holder keeps what it showed before.
        final Beer beer = BeerFactory.newBeerFromCursor(cursor);
        if (beer != null) {
            viewHolder.setDomainObject(beer);
        }
    }

}
