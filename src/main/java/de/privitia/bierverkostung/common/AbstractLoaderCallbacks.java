package de.privitia.bierverkostung.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Loader callbacks that hand every loaded cursor to their adapter. Subclasses only create the
 * loader.
 */
@AllNonnull
@NotThreadSafe
public abstract class AbstractLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{

    private final int id;

    private final Context context;

    private final AbstractCursorAdapter<?> adapter;

    /**
     * @param id      the loader ID, unique among the loaders of one LoaderManager.
     * @param context the context the loader is created with.
     * @param adapter receives the loaded cursors.
     */
    protected AbstractLoaderCallbacks(final int id, final Context context,
            final AbstractCursorAdapter<?> adapter)
    {
        this.id = id;
        this.context = context;
        this.adapter = adapter;
    }

    public int getId()
    {
        return id;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, @Nullable final Bundle args)
    {
        return doCreateLoader(context);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, @Nullable final Cursor cursor)
    {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader)
    {
        // The loader closes its cursor afterwards, so the adapter must not keep it.
        adapter.swapCursor(null);
    }

    protected abstract Loader<Cursor> doCreateLoader(Context context);
}
