package de.privitia.bierverkostung.country;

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
 * Adapter that binds the countries of a cursor to country view holders.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
final class CountryCursorAdapter
        extends AbstractCursorAdapter<CountryViewHolder>
{

    /**
     * Instantiates a new CountryCursorAdapter object.
     *
     * @param context       Application context.
     * @param clickListener The listener that should be notified if an item is
     *                      clicked. May be {@code null}.
     */
    public CountryCursorAdapter(final Context context,
            @Nullable final View.OnClickListener clickListener)
    {
        super(context, R.layout.country_item, clickListener);
    }

    /**
     * Each item view gets its own holder, which attaches the click listener to the whole item.
     */
    @Override
    @Nonnull
    protected CountryViewHolder doCreateViewHolder(final View view,
            @Nullable final View.OnClickListener clickListener)
    {
        return new CountryViewHolder(view, clickListener);
    }

    @Override
    protected void doBindViewHolder(final CountryViewHolder viewHolder,
            final Cursor cursor, final Context context)
    {
        // The factory returns null for an empty cursor or a row without an identifier. In that
        // case nothing is set, so the holder is left as it was.
        final Country country = CountryFactory.newCountry(cursor);

        if (null != country)
        {
            viewHolder.setDomainObject(country);
        }
    }
}
