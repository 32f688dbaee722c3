/*
 * Reads every tasting into a list before the zip writer exists, so the progress total is known in
 * advance, then writes each tasting with its beer photos and closes the writer whether or not
 * writing succeeded. The writing runs on the worker thread in doInBackground, while
 * onProgressUpdate hands each update to the optional acceptor on the main thread.
 */
package de.privitia.bierverkostung.tasting;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import de.privitia.bierverkostung.common.DateUtil;
import de.privitia.bierverkostung.common.ProgressUpdate;
import de.privitia.bierverkostung.common.ProgressUpdateFactory;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Exports all tastings into a new zip file "Tastings_&lt;timestamp&gt;.zip" in the selected
 * directory: one JSON entry per tasting (which contains its beer) and the photo files of the beers.
 * Progress is published after each tasting, counting from 1 to n.
 */
@AllNonnull
@NotThreadSafe
final class TastingExporter extends AsyncTask<Void, ProgressUpdate<Tasting>, Void> {

    /**
     * TastingZipFileReader tells tasting and photo entries apart by these same constants and skips
     * any entry that matches neither.
     */
    static final String TASTING_JSON_FILENAME_PREFIX = "Tasting_";
    static final String TASTING_JSON_FILENAME_SUFFIX = ".json";
    /**
     * The slash puts the photos into their own folder inside the zip; the reader keeps only the
     * last segment of such a path.
     */
    static final String PHOTO_FILENAME_PREFIX = "photos/";
    private static final String ZIP_FILE_PREFIX = "Tastings_";
    private static final String ZIP_FILE_SUFFIX = ".zip";
    /**
     * The lint warning can be suppressed because newInstance stores only the application context,
     * so the task holds no activity.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ContentResolver contentResolver;
    private final File selectedOutputDirectory;
    @Nullable
    private final Acceptor<ProgressUpdate<Tasting>> progressUpdateAcceptor;

    private TastingExporter(final Context context,
                            final File selectedOutputDirectory,
                            @Nullable final Acceptor<ProgressUpdate<Tasting>> progressUpdateAcceptor) {
        this.context = context;
        contentResolver = context.getContentResolver();
        this.selectedOutputDirectory = selectedOutputDirectory;
        this.progressUpdateAcceptor = progressUpdateAcceptor;
    }

    public static TastingExporter newInstance(final Context context,
                                              final File selectedOutputDirectory,
                                              @Nullable final Acceptor<ProgressUpdate<Tasting>>
                                                      progressUpdateAcceptor) {
        Conditions.isNotNull(context, "context");
        Conditions.isNotNull(selectedOutputDirectory, "selected directory");
        return new TastingExporter(context.getApplicationContext(),
                                   selectedOutputDirectory,
                                   progressUpdateAcceptor);
    }

    @Override
    protected Void doInBackground(final Void... ignored) {
        // All tastings are loaded before any entry is written, so toExport.size() stays the fixed
        // total of every update; with no tastings the loop is skipped and the writer is only
        // closed.
        final List<Tasting> toExport = queryAllTastings();
        final String timeStamp =
                DateUtil.getInstance(context).getLongIsoString(new Date(System.currentTimeMillis()));
        final ZipFileWriter zipFileWriter = ZipFileWriter.getInstance(
                new File(selectedOutputDirectory, ZIP_FILE_PREFIX + timeStamp + ZIP_FILE_SUFFIX));
        int exportCount = 0;
        try {
            for (final Tasting tasting : toExport) {
                exportTasting(tasting, zipFileWriter);
                // The count is incremented inside the call, so with 3 tastings the updates are (1,
                // 3), (2, 3) and (3, 3), each sent after its tasting is written.
                publishProgress(ProgressUpdateFactory.determinate(++exportCount, toExport.size(),
                                                                  tasting));
            }
        } finally {
            // Also runs when exportTasting throws; if closing then fails too, the
            // ExportImportException from tryToClose replaces the first exception.
            tryToClose(zipFileWriter);
        }
        return null;
    }

    private List<Tasting> queryAllTastings() {
        final List<Tasting> result = new ArrayList<>();
        // With no projection, selection or sort order, every column of every tasting row is
        // returned; try-with-resources skips closing when the cursor is null.
        try (Cursor cursor = contentResolver.query(TastingEntry.TABLE.getContentUri(),
                                                   null, null, null, null)) {
            // query may return null, in which case the loop ends at once and an empty list is
            // returned.
            while ((cursor != null) && cursor.moveToNext()) {
                result.add(TastingFactory.newTastingFromCursor(cursor));
            }
        }
        return result;
    }

    /**
     * The entry name starts with the part of the ID before the first '-', which keeps the names of
     * several tastings of one beer apart, e.g. "Tasting_a1b2c3d4_Pils.json".
     */
    private static void exportTasting(final Tasting tasting, final ZipFileWriter zipFileWriter) {
        // The reader imports only names with this prefix and suffix; an ID without '-' is used
        // whole, as split then yields a single element.
        zipFileWriter.writeEntry(TASTING_JSON_FILENAME_PREFIX
                                 + String.valueOf(tasting.getId()).split("-")[0] + "_"
                                 + FileNameReviser.getInstance().apply(tasting.getBeer().getName())
                                 + TASTING_JSON_FILENAME_SUFFIX,
                                 tasting);
        // A photo of a beer tasted several times is written once only, as ZipFileWriter skips
        // paths it has written before.
        for (final Photo photo : tasting.getBeer().getPhotos()) {
            final PhotoFile photoFile = photo.getFile();
            zipFileWriter.writeEntry(PHOTO_FILENAME_PREFIX + photoFile.getFileName(),
                                     photoFile.getFile());
        }
    }

    private static void tryToClose(final ZipFileWriter zipFileWriter) {
        try {
            zipFileWriter.close();
        } catch (final IOException e) {
            // doInBackground declares no checked exceptions, so the IOException is rethrown
            // wrapped in the unchecked ExportImportException.
            throw new ExportImportException("Failed to close ZipFileWriter!", e);
        }
    }

    /**
     * AsyncTask runs this on the main thread, so the acceptor is called there.
     */
    @SafeVarargs
    @Override
    protected final void onProgressUpdate(final ProgressUpdate<Tasting>... values) {
        super.onProgressUpdate(values);
        if (progressUpdateAcceptor != null) {
            // Every publishProgress call in this class passes exactly one update, so only the
            // first element is read.
            progressUpdateAcceptor.accept(values[0]);
        }
    }

}
