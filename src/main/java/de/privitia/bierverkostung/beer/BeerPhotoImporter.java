package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;

import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Imports beer photos. The photo file is imported first, so the photo refers to a stored file row.
 */
@AllNonnull
@NotThreadSafe
final class BeerPhotoImporter extends DataEntityImporter<Photo>
{
    private final DataEntityImporter<PhotoFile> photoFileImporter;

    private BeerPhotoImporter(
            final ContentResolver pResolver,
            final DataEntityImporter<PhotoFile> pPhotoFileImporter)
    {
        // The photo rows are read with their photo file columns, see
        // BeerFactory.newBeerPhotoFromCursor.
        super(pResolver,
                BierverkostungContract.BeerPhotoEntry.TABLE,
                BeerFactory::newBeerPhotoFromCursor);

        this.photoFileImporter = Conditions
                .isNotNull(pPhotoFileImporter, "photo file importer");
    }

    public static BeerPhotoImporter getInstance(
            final ContentResolver pResolver)
    {
        return new BeerPhotoImporter(pResolver, BeerPhotoFileImporter.getInstance(pResolver));
    }

    @Override
    protected Photo importSubEntities(
            @Nonnull final Photo pToImport)
    {
        return pToImport.setFile(this.photoFileImporter.importOrGetExisting(pToImport.getFile()));
    }

    @Override
    protected Selection selectSameProperties(@Nonnull final Photo pPhoto)
    {
        // The same beer with the same stored photo file is the same photo, whatever its ID.
        return Selection.where(BierverkostungContract.BeerPhotoEntry.COLUMN_BEER_ID)
                .is(pPhoto.getReferenceId())
                .andWhere(BierverkostungContract.BeerPhotoEntry.COLUMN_PHOTO_FILE_ID)
                .is(pPhoto.getFile().getId())
                .build();
    }
}
