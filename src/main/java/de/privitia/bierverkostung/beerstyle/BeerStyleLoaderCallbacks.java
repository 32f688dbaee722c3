/*
 * Creates a loader that queries the beer-style table through its content URI with ascending name
 * order, and passes the loader ID and cursor adapter on to AbstractLoaderCallbacks.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.data.BierverkostungContract;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link android.app.LoaderManager.LoaderCallbacks LoaderCallbacks&lt;Cursor&gt;} for loading the
 * data entries of {@link BierverkostungContract.BeerStyleEntry}.
 *
 */
@NotThreadSafe
final class BeerStyleLoaderCallbacks
    extends AbstractLoaderCallbacks
{

    /**
     * Key under which these callbacks are registered with a LoaderManager, so it must not clash
     * with other loaders in the same manager.
     */
    public static final int ID = 111;

    private static final String SORT_ORDER = BierverkostungContract.BeerStyleEntry.COLUMN_NAME + " ASC";

    public BeerStyleLoaderCallbacks(@Nonnull Context ctx, @Nonnull BeerStyleCursorAdapter cursorAdapter)
    {
        super(ID, ctx, cursorAdapter);
    }

    @Override
    protected Loader<Cursor> doCreateLoader(@Nonnull Context ctx)
    {
        // Null projection, selection and selection arguments ask for all columns of all rows.
        return new CursorLoader(ctx, BierverkostungContract.BeerStyleEntry.TABLE.getContentUri(), null, null, null,
            SORT_ORDER);
    }
}
