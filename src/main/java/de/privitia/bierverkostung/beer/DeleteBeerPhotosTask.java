package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;
import android.os.AsyncTask;

import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Deletes the photos of the given beers in the background: each photo row, its photo file row and
 * the image file. A beer counts as deleted when all of its photos are gone. The listeners work as
 * those of {@link de.privitia.bierverkostung.data.DeleteDbEntityTask}: on the UI thread, and only
 * for a non-empty collection.
 */
@AllNonnull
@NotThreadSafe
final class DeleteBeerPhotosTask extends AsyncTask<Beer, Void, Void>
{
    private final ContentResolver contentResolver;
    private final Collection<Beer> deleted = new ArrayList<>();
    private final Collection<Beer> notDeleted = new ArrayList<>();
    @Nullable
    private Acceptor<Collection<Beer>> onDeletedListener = null;
    @Nullable
    private Acceptor<Collection<Beer>> onFailedToDeleteListener = null;

    private DeleteBeerPhotosTask(final ContentResolver contentResolver)
    {
        this.contentResolver = Conditions.isNotNull(contentResolver, "content resolver");
    }

    public static DeleteBeerPhotosTask getInstance(final ContentResolver contentResolver)
    {
        return new DeleteBeerPhotosTask(contentResolver);
    }

    public void setOnDeletedListener(@Nullable final Acceptor<Collection<Beer>> onDeletedListener)
    {
        this.onDeletedListener = onDeletedListener;
    }

    public void setOnFailedToDeleteListener(
            @Nullable final Acceptor<Collection<Beer>> onFailedToDeleteListener)
    {
        this.onFailedToDeleteListener = onFailedToDeleteListener;
    }

    @Override
    protected Void doInBackground(final Beer... beers)
    {
        for (final Beer beer : beers)
        {
            boolean isDeleted = true;
            for (final Photo photo : beer.getPhotos())
            {
                // Every photo is tried, even after one has failed.
                isDeleted &= deletePhoto(photo);
            }
            (isDeleted ? deleted : notDeleted).add(beer);
        }
        return null;
    }

    /**
     * The photo row goes first, since it refers to the photo file row. It is gone already when
     * the provider deleted it with its beer.
     */
    private boolean deletePhoto(final Photo photo)
    {
        final PhotoFile photoFile = photo.getFile();
        contentResolver.delete(photo.getContentUri(), null, null);
        // The provider deletes nothing while a photo row still refers to the photo file row.
        final boolean rowsDeleted = contentResolver.delete(photoFile.getContentUri(), null, null) > 0;
        final File file = photoFile.getFile();
        return (file.delete() || !file.exists()) && rowsDeleted;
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
