package de.privitia.bierverkostung.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Inserts a data entity asynchronously at its content URI. Create it on the UI thread: the
 * acceptor gets the entity there once it has been stored.
 *
 * @param <T> the type of the entity to insert
 */
@AllNonnull
@NotThreadSafe
public final class InsertHandler<T extends DataEntity> extends AsyncQueryHandler
{
    private final Acceptor<T> onInserted;

    private InsertHandler(final ContentResolver contentResolver, final Acceptor<T> onInserted)
    {
        super(contentResolver);
        this.onInserted = Conditions.isNotNull(onInserted, "acceptor of the inserted entity");
    }

    public static <T extends DataEntity> InsertHandler<T> async(
            final ContentResolver contentResolver,
            final Acceptor<T> onInserted)
    {
        return new InsertHandler<>(contentResolver, onInserted);
    }

    public void startInsert(final T entity)
    {
        startInsert(0, entity, entity.getContentUri(), entity.asContentValues());
    }

    /**
     * A null URI means nothing was stored, so the acceptor is not called then.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onInsertComplete(final int token, final Object cookie, @Nullable final Uri uri)
    {
        if (uri != null)
        {
            onInserted.accept((T) cookie);
        }
    }
}
