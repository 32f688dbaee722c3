/*
 * Shows cursor rows as list items built from the brewery_item layout. The base adapter creates a
 * BreweryViewHolder for each item and gives it the click listener. Each row is turned into a
 * Brewery by BreweryFactory and handed to its holder.
 */
package de.privitia.bierverkostung.brewery;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractCursorAdapter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
final class BreweryCursorAdapter extends AbstractCursorAdapter<BreweryViewHolder>
{
    public BreweryCursorAdapter(final Context context,
        @Nullable final View.OnClickListener onClickListener)
    {
        super(context, R.layout.brewery_item, onClickListener);
    }

    @Override
    @Nonnull
    protected BreweryViewHolder doCreateViewHolder(final View view,
        @Nullable final View.OnClickListener onClickListener)
    {
        return new BreweryViewHolder(view, onClickListener);
    }

    @Override
    protected void doBindViewHolder(@Nonnull final BreweryViewHolder viewHolder,
        final Cursor cursor, final Context context)
    {
        // The factory returns null for an empty cursor or a row without a brewery id. In that case
        // setDomainObject is not called on the holder.
        final Brewery brewery = BreweryFactory.newBrewery(cursor);
        if (brewery != null)
        {
            viewHolder.setDomainObject(brewery);
        }
    }
}
