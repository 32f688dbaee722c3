/*
 * Writes beers into one zip file in a chosen directory as a background task. doInBackground
 * exports the passed beers, or all beers queried from the content provider when none are passed.
 * Each beer becomes a JSON entry plus one entry per photo under the photos folder. After every
 * beer a progress update with its count and the total is published, and onProgressUpdate hands it
 * to the optional acceptor on the UI thread. The zip writer is closed in a finally block whether
 * or not writing failed.
 */
package de.privitia.bierverkostung.beer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import de.privitia.bierverkostung.common.DateUtil;
import de.privitia.bierverkostung.common.ProgressUpdate;
import de.privitia.bierverkostung.common.ProgressUpdateFactory;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.exchange.ExportImportException;
import de.privitia.bierverkostung.exchange.FileNameReviser;
import de.privitia.bierverkostung.exchange.ZipFileWriter;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class provides the logic for exporting beers.
 */
@AllNonnull
@NotThreadSafe
final class BeerExporter extends AsyncTask<Beer, ProgressUpdate<Beer>, Void> {

    /**
     * These package-visible name parts shape the entries inside the zip: "Beer_…json" for each
     * beer and "photos/…" for each photo file.
     */
    static final String BEER_JSON_FILENAME_PREFIX = "Beer_";
    static final String BEER_JSON_FILENAME_SUFFIX = ".json";
    private static final String ZIP_FILE_PREFIX = "Beers_";
    private static final String ZIP_FILE_SUFFIX = ".zip";
    static final String PHOTO_FILENAME_PREFIX = "photos/";
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ContentResolver contentResolver;
    private final File selectedOutputDirectory;
    @Nullable
    private final Acceptor<ProgressUpdate<Beer>> progressUpdateAcceptor;

    private BeerExporter(final Context context,
                         final File selectedOutputDirectory,
                         @Nullable final Acceptor<ProgressUpdate<Beer>> progressUpdateAcceptor) {
        // Only the application context reaches here from newInstance, so the task keeps no
        // reference to an activity while it runs.
        this.context = context;
        contentResolver = context.getContentResolver();
        this.selectedOutputDirectory = selectedOutputDirectory;
        this.progressUpdateAcceptor = progressUpdateAcceptor;
    }

    /**
     * Returns a new instance of {@code BeerExporter} for exporting beers to the zip file in the
     * given selected output directory.
     *
     * @param context                 the {@code Context} to access resources.
     * @param selectedOutputDirectory the output directory selected by the user in which to export
     *                                beers, not {@code null}, not thread-safe.
     * @param progressUpdateAcceptor  will be informed about the progress of the export
     *                                operation, not thread-safe.
     * @return a new instance of {@code BeerExporter}, not {@code null}, not thread-safe.
     */
    public static BeerExporter newInstance(final Context context,
                                           final File selectedOutputDirectory,
                                           @Nullable final Acceptor<ProgressUpdate<Beer>>
                                                   progressUpdateAcceptor) {
        Conditions.isNotNull(context, "context");
        Conditions.isNotNull(context, "selected directory");
        return new BeerExporter(context.getApplicationContext(),
                                selectedOutputDirectory,
                                progressUpdateAcceptor);
    }

    @Override
    protected Void doInBackground(final Beer... beers) {
        // A missing or empty argument list means that every stored beer is exported; the passed
        // beers are never mixed with the stored ones.
        if ((beers == null) || (beers.length <= 0)) {
            exportAllBeers();
        } else {
            exportBeers(beers);
        }
        return null;
    }

    private void exportBeers(final Beer[] beers) {
        final int numberOfBeers = beers.length;
        // When it is the only beer, the first beer names the zip, so the array must hold at least
        // one element here; doInBackground ensures this.
        final ZipFileWriter zipFileWriter = getZipFileWriter(numberOfBeers, beers[0]);
        int beersExportCount = 0;
        try {
            for (final Beer beer : beers) {
                exportBeer(beer, zipFileWriter);
                // The count is incremented before use, so the first update reports 1 of n and the
                // last reports n of n.
                final ProgressUpdate<Beer> progressUpdate =
                        ProgressUpdateFactory.determinate(++beersExportCount, numberOfBeers, beer);
                publishProgress(progressUpdate);
            }
        } finally {
            tryToClose(zipFileWriter);
        }
    }

    private ZipFileWriter getZipFileWriter(final int numberOfBeers, final Beer beer) {
        // One beer gives "Beer_<id part>_<name>.zip"; any other count gives
        // "Beers_<timestamp>.zip".
        return ZipFileWriter.getInstance((1 == numberOfBeers)
                                                 ? getZipFileForSingleBeer(beer)
                                                 : getZipFileForMultipleBeers());
    }

    private File getZipFileForSingleBeer(final Beer beer) {
        final String beerFileName = getBeerFileName(beer);
        return new File(selectedOutputDirectory, beerFileName + ZIP_FILE_SUFFIX);
    }

    private static String getBeerFileName(final Beer beer) {
        // Only the text before the first hyphen of the id is kept. For an id starting "1a2b3c4d-",
        // the result is "Beer_1a2b3c4d_" followed by the name after FileNameReviser has processed
        // it.
        return BEER_JSON_FILENAME_PREFIX
                + String.valueOf(beer.getId()).split("-")[0]
                + "_" + getRevisedBeerName(beer);
    }

    private static String getRevisedBeerName(final Beer beer) {
        return FileNameReviser.getInstance()
                              .apply(beer.getName());
    }

    private File getZipFileForMultipleBeers() {
        // The current time, formatted by DateUtil, tells successive multi-beer exports apart.
        final String timeStamp =
                DateUtil.getInstance(context).getLongIsoString(new Date(System.currentTimeMillis()));
        return new File(selectedOutputDirectory, ZIP_FILE_PREFIX + timeStamp + ZIP_FILE_SUFFIX);
    }

    private static void exportBeer(@Nullable final Beer beer, final ZipFileWriter zipFileWriter) {
        // A null beer writes nothing, but its caller still counts it in the progress.
        if (beer != null) {
            final String beerFileName = getBeerFileName(beer);
            zipFileWriter.writeEntry(beerFileName + BEER_JSON_FILENAME_SUFFIX, beer);

            for (final Photo photo : beer.getPhotos()) {
                final PhotoFile photoFile = photo.getFile();
                // Each photo's file is added under the photos prefix plus its own file name, for
                // example photos/x.jpg.
                zipFileWriter.writeEntry(PHOTO_FILENAME_PREFIX + photoFile.getFileName(),
                                         photoFile.getFile());
            }
        }
    }

    /**
     * The checked IOException from close is turned into the unchecked ExportImportException, since
     * doInBackground cannot throw checked exceptions.
     */
    private static void tryToClose(final ZipFileWriter zipFileWriter) {
        try {
            zipFileWriter.close();
        } catch (final IOException e) {
            throw new ExportImportException("Failed to close ZipFileWriter!", e);
        }
    }

    /**
     * Without a cursor or a first row nothing is exported and no zip is created. The cursor is
     * closed afterwards.
     */
    private void exportAllBeers() {
        try (Cursor cursor = queryAllBeers()) {
            if ((cursor != null) && cursor.moveToFirst()) {
                exportAllBeers(cursor);
            }
        }
    }

    @Nullable
    private Cursor queryAllBeers() {
        // A null projection, selection and sort order ask for all columns of every beer row, in
        // the provider's default order.
        return contentResolver.query(BierverkostungContract.BeerEntry.TABLE.getContentUri(),
                                     null,
                                     null,
                                     null,
                                     null);
    }

    private void exportAllBeers(final Cursor cursor) {
        // This path always uses the multi-beer file name, even when the table holds a single beer.
        final ZipFileWriter zipFileWriter = ZipFileWriter.getInstance(getZipFileForMultipleBeers());

        int beersExportCount = 0;
        final int numberOfBeers = cursor.getCount();
        try {
            // A do-while fits here because the caller has already moved to the first row; each
            // pass reads the current row and then advances.
            do {
                // Building each beer runs a further query for its photos on every row.
                final Beer beer = getBeerForExport(cursor);
                exportBeer(beer, zipFileWriter);
                final ProgressUpdate<Beer> progressUpdate =
                        ProgressUpdateFactory.determinate(++beersExportCount,
                                                          numberOfBeers,
                                                          beer);
                publishProgress(progressUpdate);
            } while (cursor.moveToNext());
        } finally {
            tryToClose(zipFileWriter);
        }
    }

    @Nullable
    private static Beer getBeerForExport(final Cursor cursor) {
        return BeerFactory.newBeerFromCursor(cursor);
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(final ProgressUpdate<Beer>... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, which is enough because each publishProgress call in
        // this class passes exactly one update.
        if (progressUpdateAcceptor != null) {
            progressUpdateAcceptor.accept(values[0]);
        }
    }

}
