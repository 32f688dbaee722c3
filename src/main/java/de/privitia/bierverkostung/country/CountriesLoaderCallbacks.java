/*
 * Loads every country row, with all columns, for the country list, sorted by name. It hands the
 * loader ID, context and adapter to the base class constructor and builds the CursorLoader on
 * request.
 */
package de.privitia.bierverkostung.country;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Creates the loader for the country entities.
 */
@NotThreadSafe
final class CountriesLoaderCallbacks extends AbstractLoaderCallbacks
{

    /**
     * The unique identifier of the country loader.
     */
    public static final int ID = 84;

    /**
     * Ascending order on the name column, so the list comes back alphabetically as the database
     * sorts text.
     */
    private static final String SORT_ORDER
            = CountryEntry.COLUMN_NAME + " ASC";

    /**
     * @see AbstractLoaderCallbacks#AbstractLoaderCallbacks(int, Context,
     * AbstractCursorAdapter)
     */
    public CountriesLoaderCallbacks(@Nonnull final Context context,
            @Nonnull final CountryCursorAdapter adapter)
    {
        // The ID must not clash with other loaders on the same LoaderManager, because initLoader
        // reuses an existing loader with a matching ID.
        super(ID, context, adapter);
    }

    @Override
    protected Loader<Cursor> doCreateLoader(@Nonnull final Context context)
    {
        // Null projection, selection and selection arguments ask the provider for all columns of
        // all rows of the country table.
        return new CursorLoader(context,
                CountryEntry.TABLE.getContentUri(),
                null,
                null,
                null,
                SORT_ORDER);
    }
}
