package de.privitia.bierverkostung.common;

import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.DeleteDbEntityTask;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Swiping a list item asks whether to delete its entity, which is the item view's tag. Afterwards
 * the list is reloaded, so a row that was not deleted comes back.
 *
 * <p>Subclasses are inner classes that call getContext(), getLoaderManager() and getString() of
 * their enclosing fragment or activity, so this class must have no members of these names.</p>
 */
@AllNonnull
@NotThreadSafe
public abstract class AbstractItemSwipeHandler<T extends DataEntity> extends ItemTouchHelper.SimpleCallback
{

    private final Context context;

    private final LoaderManager loaderManager;

    private final AbstractLoaderCallbacks loaderCallbacks;

    protected AbstractItemSwipeHandler(final Context context, final LoaderManager loaderManager,
            final AbstractLoaderCallbacks loaderCallbacks)
    {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.context = context;
        this.loaderManager = loaderManager;
        this.loaderCallbacks = loaderCallbacks;
    }

    protected AbstractItemSwipeHandler(final FragmentActivity activity,
            final AbstractLoaderCallbacks loaderCallbacks)
    {
        this(activity, activity.getSupportLoaderManager(), loaderCallbacks);
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
            final RecyclerView.ViewHolder target)
    {
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction)
    {
        @SuppressWarnings("unchecked")
        final T entity = (T) viewHolder.itemView.getTag();
        DeleteEntityDialogue.getBuilder(context, entity)
                .setTitle(getDialogTitle())
                .setMessage(getDialogMessage(entity))
                .setOnDeleteEntityListener(this::delete)
                .setOnCancelListener(notDeleted -> reloadList())
                .build()
                .show();
    }

    @SuppressWarnings("unchecked")
    private void delete(final T entity)
    {
        final DeleteDbEntityTask<T> deleteTask = DeleteDbEntityTask.getInstance(getContentResolver());
        deleteTask.setOnDeletedListener(deleted -> {
            onEntityDeleted(entity);
            reloadList();
        });
        deleteTask.setOnFailedToDeleteListener(notDeleted -> {
            onDeleteEntityFailed(entity);
            reloadList();
        });
        deleteTask.execute(entity);
    }

    private void reloadList()
    {
        loaderManager.restartLoader(loaderCallbacks.getId(), null, loaderCallbacks);
    }

    protected ContentResolver getContentResolver()
    {
        return context.getContentResolver();
    }

    protected abstract String getDialogMessage(T entity);

    @StringRes
    protected abstract int getDialogTitle();

    /**
     * Called once the entity's row is deleted. Does nothing by default.
     */
    protected void onEntityDeleted(final T deletedEntity)
    {
        // Nothing more to delete by default.
    }

    /**
     * Called if the entity's row could not be deleted. Does nothing by default.
     */
    protected void onDeleteEntityFailed(final T notDeletedEntity)
    {
        // The reloaded list shows the entity again.
    }
}
