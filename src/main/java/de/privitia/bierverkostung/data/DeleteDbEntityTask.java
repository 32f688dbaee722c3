package de.privitia.bierverkostung.data;

import android.content.ContentResolver;
import android.os.AsyncTask;

import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Deletes the rows of the given data entities in the background. On the UI thread the listeners
 * then get the entities that were deleted and those that were not; a listener is only called
 * for a non-empty collection.
 *
 * @param <T> the type of the entities to delete
 */
@AllNonnull
@NotThreadSafe
public final class DeleteDbEntityTask<T extends DataEntity> extends AsyncTask<T, Void, Void>
{
    private final ContentResolver contentResolver;
    private final Collection<T> deleted = new ArrayList<>();
    private final Collection<T> notDeleted = new ArrayList<>();
    @Nullable
    private Acceptor<Collection<T>> onDeletedListener = null;
    @Nullable
    private Acceptor<Collection<T>> onFailedToDeleteListener = null;

    private DeleteDbEntityTask(final ContentResolver contentResolver)
    {
        this.contentResolver = Conditions.isNotNull(contentResolver, "content resolver");
    }

    public static <T extends DataEntity> DeleteDbEntityTask<T> getInstance(
            final ContentResolver contentResolver)
    {
        return new DeleteDbEntityTask<>(contentResolver);
    }

    public void setOnDeletedListener(@Nullable final Acceptor<Collection<T>> onDeletedListener)
    {
        this.onDeletedListener = onDeletedListener;
    }

    public void setOnFailedToDeleteListener(
            @Nullable final Acceptor<Collection<T>> onFailedToDeleteListener)
    {
        this.onFailedToDeleteListener = onFailedToDeleteListener;
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(final T... entities)
    {
        for (final T entity : entities)
        {
            // The provider deletes nothing when another row still refers to this one.
            final boolean isDeleted = contentResolver.delete(entity.getContentUri(), null, null) > 0;
            (isDeleted ? deleted : notDeleted).add(entity);
        }
        return null;
    }

    @Override
    protected void onPostExecute(@Nullable final Void result)
    {
        if (onDeletedListener != null && !deleted.isEmpty())
        {
            onDeletedListener.accept(deleted);
        }
        if (onFailedToDeleteListener != null && !notDeleted.isEmpty())
        {
            onFailedToDeleteListener.accept(notDeleted);
        }
    }
}
