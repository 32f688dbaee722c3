package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;
import android.os.AsyncTask;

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
 * Imports the beers of ZIP files as written by {@link BeerExporter}: the photo entries are written
 * to the beer photo directory, and once a file is read its beers are imported. Each imported beer
 * is reported as indeterminate progress, the end as determinate progress (n, n) with the number of
 * imported beers.
 */
@AllNonnull
@NotThreadSafe
final class BeerZipFileReader extends AsyncTask<File, ProgressUpdate<Beer>, Void>
{
    private final ContentResolver contentResolver;
    private final Acceptor<ProgressUpdate<Beer>> progressUpdateAcceptor;
    private int importedBeersCount = 0;

    private BeerZipFileReader(final ContentResolver contentResolver,
                              final Acceptor<ProgressUpdate<Beer>> progressUpdateAcceptor)
    {
        this.contentResolver = Conditions.isNotNull(contentResolver, "content resolver");
        this.progressUpdateAcceptor = Conditions.isNotNull(progressUpdateAcceptor,
                                                           "progress update acceptor");
    }

    public static BeerZipFileReader getInstance(
            final ContentResolver contentResolver,
            final Acceptor<ProgressUpdate<Beer>> progressUpdateAcceptor)
    {
        return new BeerZipFileReader(contentResolver, progressUpdateAcceptor);
    }

    @Override
    protected Void doInBackground(final File... zipFiles)
    {
        // One importer for all files, so its cache maps breweries, styles and photos across them.
        final BeerImporter beerImporter = BeerImporter.getInstance(contentResolver);
        for (final File zipFile : zipFiles)
        {
            ZipFileReader.getInstance(zipFile).run(new BeerZipFileConsumer(beerImporter));
        }
        publishProgress(ProgressUpdateFactory.determinate(importedBeersCount,
                                                          importedBeersCount,
                                                          null));
        return null;
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(final ProgressUpdate<Beer>... values)
    {
        super.onProgressUpdate(values);
        progressUpdateAcceptor.accept(values[0]);
    }

    /**
     * Collects the beer JSON entries and imports them when the ZIP file has been read. Entries that
     * are neither beers nor photos are skipped.
     */
    @NotThreadSafe
    private final class BeerZipFileConsumer implements ZipFileReader.ZipFileConsumer
    {
        private final BeerImporter beerImporter;
        private final List<JsonObjectOutputStream> beerJsonStreams = new ArrayList<>();

        private BeerZipFileConsumer(final BeerImporter beerImporter)
        {
            this.beerImporter = beerImporter;
        }

        @Override
        public Maybe<OutputStream> getOutputStreamFor(final String path) throws IOException
        {
            if (path.startsWith(BeerExporter.PHOTO_FILENAME_PREFIX))
            {
                // Only the last name segment is used, so an entry cannot leave the photo directory.
                final File photoFile = BeerFactory.newBeerPhotoFile(new File(path).getName())
                                                  .getFile();
                // A missing directory that cannot be made fails in the FileOutputStream.
                photoFile.getParentFile().mkdirs();
                return Maybe.of(new FileOutputStream(photoFile));
            }
            if (path.startsWith(BeerExporter.BEER_JSON_FILENAME_PREFIX)
                    && path.endsWith(BeerExporter.BEER_JSON_FILENAME_SUFFIX))
            {
                final JsonObjectOutputStream beerJsonStream = JsonObjectOutputStream.getInstance();
                beerJsonStreams.add(beerJsonStream);
                return Maybe.of(beerJsonStream);
            }
            return Maybe.empty();
        }

        @Override
        public void zipFileRead()
        {
            for (final JsonObjectOutputStream beerJsonStream : beerJsonStreams)
            {
                final Beer beer = beerImporter.importOrGetExisting(
                        BeerFactory.newBeer(beerJsonStream.toJson()));
                publishProgress(ProgressUpdateFactory.indeterminate(++importedBeersCount, beer));
            }
        }
    }
}
