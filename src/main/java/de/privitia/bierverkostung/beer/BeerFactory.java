package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;

import de.privitia.bierverkostung.BierverkostungApplication;
import de.privitia.bierverkostung.beerstyle.BeerStyleFactory;
import de.privitia.bierverkostung.brewery.BreweryFactory;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry;
import de.privitia.bierverkostung.data.Column;
import de.privitia.bierverkostung.data.CursorReader;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.data.Table;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.bierverkostung.photo.PhotoStatus;
import de.privitia.java.util.AllNonnull;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * This utility class provides {@code Beer} supplier methods to get beer instances from {@code Cursor} objects.
 *
 * @see de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry
 */
@AllNonnull
@Immutable
public final class BeerFactory {

    /**
     * Orders the photo query by photo file name; the TreeSet that collects the photos then applies
     * Photo's own ordering.
     */
    private static final String PHOTOS_SORT_ORDER =
            BierverkostungContract.BeerPhotoFileEntry.COLUMN_NAME + " ASC";

    /**
     * Not instantiable; the error is also thrown when the constructor is called through
     * reflection.
     */
    private BeerFactory() {
        throw new AssertionError();
    }

    /**
     * Returns a new {@code Beer} instance which contains the data read from the given cursor.
     *
     * <p>
     * <b>Note:</b> This method causes an additional
     * {@link android.content.ContentResolver#query(Uri, String[], String, String[], String)} to load
     * related rows ({@code Photo}s) of the given cursor.
     * </p>
     *
     * @param cursor the cursor that provides the data to create a new {@code Beer} instance.
     * @return a new {@code Beer} instance, not thread-safe.
     */
    @Nullable
    public static Beer newBeerFromCursor(@Nullable final Cursor cursor) {
        // Reads the cursor's current row, so the caller must have positioned it. A null or empty
        // cursor gives null.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        } else {
            final BeerBuilder beerBuilder = newBeerBuilderFromCursor(cursor);
            // Costs one extra query for this beer's photos, keyed by the id just read.
            final Collection<Photo> photos = loadPhotosOfBeer(beerBuilder.getId());
            beerBuilder.photos(photos);
            return beerBuilder.build();
        }
    }

    /**
     * Creates a new {@code Beer} instance from the current row of the given cursor but omits the photos.
     *
     * @param cursor the cursor that provides the data using which to create a {@code Beer} instance.
     * @return a new {@code Beer} instance, not thread-safe.
     */
    @Nullable
    public static Beer newBeerFromCursorWithoutPhotos(@Nullable final Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        } else {
            // No photo query is run and no photos are set on the builder.
            return newBeerBuilderFromCursor(cursor).build();
        }
    }

    /**
     * Brewery and style are built from the same cursor row as the beer's own columns.
     */
    private static BeerBuilder newBeerBuilderFromCursor(final Cursor cursor) {
        final CursorReader cursorReader = CursorReader.of(cursor);
        final EntityCommonData entityCommonData = getEntityCommonData(cursorReader, BeerEntry.TABLE);
        return BeerBuilder.newInstance(cursorReader.getString(BeerEntry.COLUMN_NAME))
                          .commonData(entityCommonData)
                          .brewery(BreweryFactory.newBrewery(cursor))
                          .style(BeerStyleFactory.newBeerStyle(cursor))
                          .originalWort(cursorReader.getString(BeerEntry.COLUMN_ORIGINAL_WORT))
                          .alcohol(cursorReader.getString(BeerEntry.COLUMN_ALCOHOL))
                          .ibu(cursorReader.getInt(BeerEntry.COLUMN_IBU))
                          .ingredients(cursorReader.getString(BeerEntry.COLUMN_INGREDIENTS))
                          .specifics(cursorReader.getString(BeerEntry.COLUMN_SPECIFICS))
                          .notes(cursorReader.getString(BeerEntry.COLUMN_NOTES));
    }

    /**
     * The table must define the _id and _revision columns; getColumnOrThrow fails otherwise.
     */
    private static EntityCommonData getEntityCommonData(final CursorReader cursorReader,
                                                        final Table table) {
        return EntityCommonData.getInstance(
                readId(cursorReader, table.getColumnOrThrow(BaseColumns._ID)),
                readRevision(cursorReader, table.getColumnOrThrow("_revision")));
    }

    private static UUID readId(final CursorReader cursorReader, final Column<String> column) {
        // Ids are stored as text; UUID.fromString throws IllegalArgumentException for text that is
        // not a UUID.
        return UUID.fromString(cursorReader.getString(column));
    }

    private static Revision readRevision(final CursorReader cursorReader, final Column<Integer> column) {
        return Revision.of(cursorReader.getInt(column));
    }

    /**
     * Returns this beer's photos. The cursor is closed in finally even if reading a photo throws;
     * a null cursor gives an empty, immutable set.
     */
    private static Collection<Photo> loadPhotosOfBeer(final UUID id) {
        final ContentResolver contentResolver = BierverkostungApplication.getAppContentResolver();
        final Selection selection = Selection.where(BeerPhotoEntry.COLUMN_BEER_ID)
                .is(id).build();
        final Cursor cursor =
                contentResolver.query(BeerPhotoEntry.TABLE.getContentUri(), null,
                                      selection.getSelectionString(), selection.getSelectionArgs(),
                                      PHOTOS_SORT_ORDER);
        if (cursor != null) {
            try {
                return newBeerPhotosFromCursor(cursor);
            } finally {
                cursor.close();
            }
        }

        return Collections.emptySet();
    }

    private static Collection<Photo> newBeerPhotosFromCursor(@Nullable final Cursor cursor) {
        // A TreeSet drops photos that compare equal and needs Photo to be comparable.
        final Collection<Photo> photos = new TreeSet<>();
        boolean hasNext = (cursor != null) && cursor.moveToFirst();
        // The loop only runs after moveToFirst succeeded, so the cursor is not empty and
        // newBeerPhotoFromCursor never returns null here.
        while (hasNext) {
            final Photo photo = newBeerPhotoFromCursor(cursor);
            photos.add(photo);
            hasNext = cursor.moveToNext();
        }
        return photos;
    }

    /**
     * Returns a new {@code Photo} instance which contains the data read from the given cursor.
     *
     * @param cursor the cursor that provides the data to create a new {@code Photo} instance.
     * @return a new {@code Photo} instance or {@code null} if the given {@code cursor} is
     * {@code null} or empty.
     * @see de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry
     */
    @Nullable
    public static Photo newBeerPhotoFromCursor(@Nullable final Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        } else {
            final CursorReader cursorReader = CursorReader.of(cursor);

            final EntityCommonData entityCommonData =
                    getEntityCommonData(cursorReader, BeerPhotoEntry.TABLE);
            final UUID beerId =
                    UUID.fromString(cursorReader.getString(BeerPhotoEntry.COLUMN_BEER_ID));
            // The photo file is read from the same row, so the row must also provide the
            // BeerPhotoFileEntry columns.
            final PhotoFile photoFile = newBeerPhotoFileFromCursor(cursor);

            // Marked EXISTING because the data comes from a stored row.
            return BeerPhoto.getInstance(entityCommonData, beerId, photoFile, PhotoStatus.EXISTING);
        }
    }

    /**
     * Returns a new {@code PhotoFile} instance which contains the data read from the given cursor.
     *
     * @param cursor the cursor that provides the data to create a new {@code PhotoFile} instance.
     * @return a new {@code PhotoFile} instance or {@code null} if the given {@code cursor} is
     * {@code null} or empty.
     * @see de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry
     */
    @Nullable
    public static PhotoFile newBeerPhotoFileFromCursor(@Nullable final Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        } else {
            final CursorReader cursorReader = CursorReader.of(cursor);

            final EntityCommonData entityCommonData =
                    getEntityCommonData(cursorReader, BeerPhotoFileEntry.TABLE);
            final String fileName =
                    cursorReader.getString(BeerPhotoFileEntry.COLUMN_NAME);

            return BeerPhotoFile.getInstance(entityCommonData, fileName);
        }
    }

    /**
     * Returns a new {@code PhotoFile} instance for the given parameters.
     *
     * @param fileName the file name of the new PhotoFile instance, not {@code null}, not empty.
     * @return a new {@code PhotoFile} instance, not {@code null}.
     */
    public static PhotoFile newBeerPhotoFile(final CharSequence fileName) {
        // Builds the file with fresh common data from EntityCommonData.getInstance() rather than
        // data read from a row.
        return BeerPhotoFile.getInstance(
                EntityCommonData.getInstance(),
                fileName);
    }

    /**
     * Returns a new {@code Photo} instance for the given parameters.
     *
     * @param beerId        the identifier of the beer associated with this photo, not {@code null}.
     * @param beerPhotoFile the photo file used to create this photo, not {@code null}.
     * @param status        the status of the new photo, not {@code null}.
     * @return a new {@code Photo} instance, not {@code null}.
     */
    public static Photo newBeerPhoto(final UUID beerId,
                                     final PhotoFile beerPhotoFile,
                                     final PhotoStatus status) {
        return BeerPhoto.getInstance(EntityCommonData.getInstance(), beerId,
                                     beerPhotoFile, status);
    }

    /**
     * Returns a new instance of beer that contains the data read from the given {@code JSONObject}.
     *
     * @param json the representation of a beer, not {@code null}.
     * @return a new instance of beer that contains the data read from the given {@code JSONObject}, not {@code null}.
     */
    public static Beer newBeer(final JSONObject json) {
        return BeerJsonConverter.getInstance()
                                .fromJson(json);
    }

}
