/*
 * Binds each cursor row to a view holder by building a Tasting from the row through TastingFactory
 * and handing it over. The base class receives the item layout and click listener, and calls
 * doCreateViewHolder with the view it gives and doBindViewHolder for each cursor row.
 */
package de.privitia.bierverkostung.tasting;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractCursorAdapter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This {@code RecyclerView.Adapter} shows one tasting with its beer per cursor row.
 *
 * @see de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry
 */
@AllNonnull
@NotThreadSafe
final class TastingCursorAdapter extends AbstractCursorAdapter<TastingViewHolder> {

    public TastingCursorAdapter(final Context context,
                                @Nullable final View.OnClickListener listener) {
        super(context, R.layout.tasting_item, listener);
    }

    @Override
    protected TastingViewHolder doCreateViewHolder(final View view,
                                                   @Nullable final View.OnClickListener listener) {
        // The optional click listener is passed on to each holder.
        return new TastingViewHolder(view, listener);
    }

    @Override
    protected void doBindViewHolder(final TastingViewHolder viewHolder,
                                    final Cursor cursor,
                                    final Context context) {
        final Tasting tasting = TastingFactory.newTastingFromCursor(cursor);
        // A row the factory does not turn into a tasting leaves the holder unchanged.
        if (tasting != null) {
            viewHolder.setDomainObject(tasting);
        }
    }

}
