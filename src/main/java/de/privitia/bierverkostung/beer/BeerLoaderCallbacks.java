/*
 * Supplies a CursorLoader over every row of the beer table, sorted by beer name ascending, for the
 * BeerCursorAdapter driven by AbstractLoaderCallbacks.
 */
package de.privitia.bierverkostung.beer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.data.BierverkostungContract;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
final class BeerLoaderCallbacks extends AbstractLoaderCallbacks
{
    /**
     * Identifies this loader to the LoaderManager and must differ from other loader IDs used with
     * the same manager.
     */
    public static final int ID = 149;

    private static final String SORT_ORDER = BierverkostungContract.BeerEntry.COLUMN_NAME
            .getQualifiedName() + " ASC";

    /**
     * Instantiates a new Beer LoaderManager callback object.
     *
     * @param pContext a valid Android Context object
     * @param pAdapter a valid BeerCursorAdapter instance
     */
    public BeerLoaderCallbacks(
            @Nonnull final Context pContext,
            @Nonnull final BeerCursorAdapter pAdapter)
    {
        super(ID, pContext, pAdapter);
    }

    @Override
    protected Loader<Cursor> doCreateLoader(
            @Nonnull final Context pContext)
    {
        // The three nulls mean all columns, no selection and no selection arguments, so every beer
        // is loaded.
        return new CursorLoader(pContext,
                BierverkostungContract.BeerEntry.TABLE.getContentUri(), null, null, null, SORT_ORDER);
    }
}
