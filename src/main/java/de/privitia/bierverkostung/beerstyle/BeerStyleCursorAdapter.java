/*
 * Binds rows of a beer-style cursor to list items. The constructor gives the base adapter the item
 * layout and click listener, doCreateViewHolder wraps each inflated view in a BeerStyleViewHolder,
 * and doBindViewHolder turns the current cursor row into a BeerStyle for the holder.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractCursorAdapter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link android.widget.Adapter} for preparing beer style RecyclerView items.
 *
 * @see BeerStyleViewHolder
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
final class BeerStyleCursorAdapter
    extends AbstractCursorAdapter<BeerStyleViewHolder>
{

    public BeerStyleCursorAdapter(Context ctx, @Nullable View.OnClickListener onClickListener)
    {
        super(ctx, R.layout.beer_style_item, onClickListener);
    }

    @Override
    @Nonnull
    protected BeerStyleViewHolder doCreateViewHolder(View v, @Nullable View.OnClickListener itemClickListener)
    {
        return new BeerStyleViewHolder(v, itemClickListener);
    }

    @Override
    protected void doBindViewHolder(BeerStyleViewHolder holder, Cursor cursor, Context ctx)
    {
        // The factory returns null for an empty cursor or a row whose ID column is null; in that
        // case the holder is left untouched.
        BeerStyle beerStyle = BeerStyleFactory.newBeerStyle(cursor);
        if (beerStyle != null) {
            holder.setDomainObject(beerStyle);
        }
    }
}
