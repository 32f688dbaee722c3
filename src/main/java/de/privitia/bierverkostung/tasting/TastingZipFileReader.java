package de.privitia.bierverkostung.tasting;

import android.content.ContentResolver;
import android.os.AsyncTask;

import de.privitia.bierverkostung.beer.BeerFactory;
import de.privitia.bierverkostung.common.ProgressUpdate;
import de.privitia.bierverkostung.common.ProgressUpdateFactory;
import de.privitia.bierverkostung.exchange.JsonObjectOutputStream;
import de.privitia.bierverkostung.exchange.ZipFileReader;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Imports the tastings of ZIP files as written by {@link TastingExporter}: the photo entries are
 * written to the beer photo directory, and once a file is read its tastings are imported together
 * with their beers. Each imported tasting is reported as indeterminate progress, the end as
 * determinate progress (n, n) with the number of imported tastings.
 */
@AllNonnull
@NotThreadSafe
final class TastingZipFileReader extends AsyncTask<File, ProgressUpdate<Tasting>, Void> {

    private final ContentResolver contentResolver;
    private final Acceptor<ProgressUpdate<Tasting>> progressUpdateAcceptor;
    private int importedTastingsCount = 0;

    private TastingZipFileReader(final ContentResolver contentResolver,
                                 final Acceptor<ProgressUpdate<Tasting>> progressUpdateAcceptor) {
        this.contentResolver = Conditions.isNotNull(contentResolver, "content resolver");
        this.progressUpdateAcceptor = Conditions.isNotNull(progressUpdateAcceptor,
                                                           "progress update acceptor");
    }

    public static TastingZipFileReader getInstance(
            final ContentResolver contentResolver,
            final Acceptor<ProgressUpdate<Tasting>> progressUpdateAcceptor) {
        return new TastingZipFileReader(contentResolver, progressUpdateAcceptor);
    }

    @Override
    protected Void doInBackground(final File... zipFiles) {
        // One importer for all files, so its cache maps beers and their parts across them.
        final TastingImporter tastingImporter = TastingImporter.getInstance(contentResolver);
        for (final File zipFile : zipFiles) {
            ZipFileReader.getInstance(zipFile).run(new TastingZipFileConsumer(tastingImporter));
        }
        publishProgress(ProgressUpdateFactory.determinate(importedTastingsCount,
                                                          importedTastingsCount,
                                                          null));
        return null;
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(final ProgressUpdate<Tasting>... values) {
        super.onProgressUpdate(values);
        progressUpdateAcceptor.accept(values[0]);
    }

    /**
     * Collects the tasting JSON entries and imports them when the ZIP file has been read. Entries
     * that are neither tastings nor photos are skipped.
     */
    @NotThreadSafe
    private final class TastingZipFileConsumer implements ZipFileReader.ZipFileConsumer {

        private final TastingImporter tastingImporter;
        private final List<JsonObjectOutputStream> tastingJsonStreams = new ArrayList<>();

        private TastingZipFileConsumer(final TastingImporter tastingImporter) {
            this.tastingImporter = tastingImporter;
        }

        @Override
        public Maybe<OutputStream> getOutputStreamFor(final String path) throws IOException {
            if (path.startsWith(TastingExporter.PHOTO_FILENAME_PREFIX)) {
                // Only the last name segment is used, so an entry cannot leave the photo directory.
                final File photoFile = BeerFactory.newBeerPhotoFile(new File(path).getName())
                                                  .getFile();
                photoFile.getParentFile().mkdirs();
                return Maybe.of(new FileOutputStream(photoFile));
            }
            if (path.startsWith(TastingExporter.TASTING_JSON_FILENAME_PREFIX)
                    && path.endsWith(TastingExporter.TASTING_JSON_FILENAME_SUFFIX)) {
                final JsonObjectOutputStream tastingJsonStream = JsonObjectOutputStream.getInstance();
                tastingJsonStreams.add(tastingJsonStream);
                return Maybe.of(tastingJsonStream);
            }
            return Maybe.empty();
        }

        @Override
        public void zipFileRead() {
            for (final JsonObjectOutputStream tastingJsonStream : tastingJsonStreams) {
                final Tasting tasting = tastingImporter.importOrGetExisting(
                        TastingFactory.newTasting(tastingJsonStream.toJson()));
                publishProgress(ProgressUpdateFactory.indeterminate(++importedTastingsCount, tasting));
            }
        }
    }
}
