/*
 * Supplies the cursor loader for the brewery list. It reads the brewery table's content URI sorted
 * by name, and is registered under loader ID 104 with the list adapter handed to the base class.
 */
package de.privitia.bierverkostung.brewery;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.data.BierverkostungContract;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
final class BreweryLoaderCallbacks extends AbstractLoaderCallbacks
{
    public static final int ID = 104;

    private static final String SORT_ORDER =
        BierverkostungContract.BreweryEntry.COLUMN_NAME.getQualifiedName() + " ASC";

    public BreweryLoaderCallbacks(@Nonnull final Context context,
        @Nonnull final BreweryCursorAdapter cursorAdapter)
    {
        super(ID, context, cursorAdapter);
    }

    @Override
    protected Loader<Cursor> doCreateLoader(@Nonnull final Context context)
    {
        // The null projection, selection and selection arguments ask for every column of every
        // brewery row.
        return new CursorLoader( //
            context, //
            BierverkostungContract.BreweryEntry.TABLE.getContentUri(), //
            null, //
            null, //
            null, //
            SORT_ORDER);
    }
}
