package de.privitia.bierverkostung.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Updates the row at a data entity's content URI with all of its values asynchronously. Create
 * it on the UI thread: the acceptor gets the entity there once it has been stored.
 *
 * @param <T> the type of the entity to update
 */
@AllNonnull
@NotThreadSafe
public final class UpdateHandler<T extends DataEntity> extends AsyncQueryHandler
{
    private final Acceptor<T> onUpdated;

    private UpdateHandler(final ContentResolver contentResolver, final Acceptor<T> onUpdated)
    {
        super(contentResolver);
        this.onUpdated = Conditions.isNotNull(onUpdated, "acceptor of the updated entity");
    }

    public static <T extends DataEntity> UpdateHandler<T> async(
            final ContentResolver contentResolver,
            final Acceptor<T> onUpdated)
    {
        return new UpdateHandler<>(contentResolver, onUpdated);
    }

    public void startUpdate(final T entity)
    {
        startUpdate(0, entity, entity.getContentUri(), entity.asContentValues(), null, null);
    }

    /**
     * When no row was updated, nothing was stored, so the acceptor is not called then.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdateComplete(final int token, final Object cookie, final int result)
    {
        if (result > 0)
        {
            onUpdated.accept((T) cookie);
        }
    }
}
