/*
 * Imports beer photo files through DataEntityImporter, reading stored rows with
 * BeerFactory.newBeerPhotoFileFromCursor and treating a stored row with the same file name as the
 * same file.
 */
package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;

import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@AllNonnull
@NotThreadSafe
final class BeerPhotoFileImporter extends DataEntityImporter<PhotoFile>
{
    private BeerPhotoFileImporter(final ContentResolver pResolver)
    {
        super(pResolver,
                BierverkostungContract.BeerPhotoFileEntry.TABLE,
                BeerFactory::newBeerPhotoFileFromCursor);
    }

    /**
     * Each call returns a new importer bound to the given resolver.
     */
    public static BeerPhotoFileImporter getInstance(
            final ContentResolver pResolver)
    {
        return new BeerPhotoFileImporter(pResolver);
    }

    @Override
    protected Selection selectSameProperties(@Nonnull final PhotoFile pToImport)
    {
        // Matching is by file name alone, so an incoming file whose name is already stored is
        // matched to that row whatever its ID.
        return Selection.where(BierverkostungContract.BeerPhotoFileEntry.COLUMN_NAME)
                .is(pToImport.getFileName())
                .build();
    }
}
