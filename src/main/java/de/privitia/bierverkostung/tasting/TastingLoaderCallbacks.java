/*
 * Builds, for AbstractLoaderCallbacks, a CursorLoader over the tasting rows in the order of a
 * fixed SQL clause.
 */
package de.privitia.bierverkostung.tasting;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.data.BierverkostungContract;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Loads all tastings, each with its beer, in the given order.
 */
@NotThreadSafe
final class TastingLoaderCallbacks extends AbstractLoaderCallbacks {

    /**
     * Loader ID passed to the superclass; it has to differ from the IDs of other loaders run by
     * the same loader manager.
     */
    public static final int ID = 127;

    /**
     * Final, so a different order means creating new callbacks with the new clause.
     */
    private final String sortOrder;

    /**
     * @param sortOrder an SQL ORDER BY clause without "ORDER BY".
     */
    public TastingLoaderCallbacks(@Nonnull final Context context,
                                  @Nonnull final TastingCursorAdapter adapter,
                                  @Nonnull final String sortOrder) {
        super(ID, context, adapter);
        this.sortOrder = sortOrder;
    }

    @Override
    protected Loader<Cursor> doCreateLoader(@Nonnull final Context context) {
        // Null projection, selection and arguments load all columns of all rows, and sortOrder
        // becomes the ORDER BY of the query.
        return new CursorLoader(context, BierverkostungContract.TastingEntry.TABLE.getContentUri(),
                                null, null, null, sortOrder);
    }
}
