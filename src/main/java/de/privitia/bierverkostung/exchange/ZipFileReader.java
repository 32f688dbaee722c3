/*
 * Walks through the entries of a ZIP file in order and lets a ZipFileConsumer decide, by entry
 * name, whether and where each entry's bytes go. For an entry that gets a stream, run copies the
 * bytes in 2048-byte chunks, then flushes and closes that stream. Entries without a stream are
 * passed over. When the entries run out or a failure stops the loop, the ZIP stream is closed and
 * zipFileRead is called. The reader is single-use, since run closes its stream at the end.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static de.privitia.java.util.Conditions.isNotNull;
import static java.text.MessageFormat.format;

@NotThreadSafe
@AllNonnull
public final class ZipFileReader
{
    private static final int BUFFER_SIZE = 2048;

    private final ZipInputStream zipInputStream;

    private
    ZipFileReader(final ZipInputStream zipInputStream)
    {
        this.zipInputStream = zipInputStream;
    }

    /**
     * Opens the file here, so a missing or unreadable file fails at once with
     * IllegalArgumentException.
     */
    public static
    ZipFileReader getInstance(final File file)
    {
        return new ZipFileReader(
                new ZipInputStream(tryToCreateFileInputStream(isNotNull(file, "ZIP file"))));
    }

    private static FileInputStream
    tryToCreateFileInputStream(final File file)
    {
        try
        {
            return new FileInputStream(file);
        }
        catch (final FileNotFoundException e)
        {
            throw new IllegalArgumentException(
                    format("Failed to create a FileInputStream for <{0}>!", file), e);
        }
    }

    public void
    run(final ZipFileConsumer zipFileConsumer)
    {
        try
        {
            ZipEntry entry;
            // getNextEntry returns null after the last entry. It also skips any unread bytes of
            // the previous entry, so entries the consumer declines need no draining.
            while (null != (entry = tryToGetNextZipEntry()))
            {
                tryToWriteZipEntryToOutputStream(entry,
                        isNotNull(zipFileConsumer, "ZIP file consumer"));
            }
        }
        finally
        {
            // Runs whether the loop ends normally or through an exception, so the file is released
            // in both cases, and zipFileRead is called after that close.
            tryToCloseStream(this.zipInputStream);
            zipFileConsumer.zipFileRead();
        }
    }

    @Nullable
    private ZipEntry
    tryToGetNextZipEntry()
    {
        try
        {
            return this.zipInputStream.getNextEntry();
        }
        catch (final IOException e)
        {
            throw new ExportImportException("Failed to get next ZipEntry from ZipInputStream!",
                    e);
        }
    }

    private void
    tryToWriteZipEntryToOutputStream(final ZipEntry entry, final ZipFileConsumer consumer)
    {
        try
        {
            writeZipEntryToOutputStream(entry, consumer);
        }
        catch (final IOException e)
        {
            throw new ExportImportException(
                    format("Failed to read <{0}> ZipEntry!", entry.getName()), e);
        }
    }

    private void
    writeZipEntryToOutputStream(final ZipEntry entry, final ZipFileConsumer consumer)
            throws IOException
    {
        // The consumer gets the entry name exactly as stored in the archive, including any
        // directory part; an absent result skips the entry.
        final Maybe<OutputStream> possibleOutputStream = consumer.getOutputStreamFor(entry.getName());
        if (possibleOutputStream.isPresent())
        {
            final OutputStream outputStream = possibleOutputStream.get();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            try
            {
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one entry.
                while ((read = this.zipInputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, read);
                }
            }
            finally
            {
                // The reader owns the consumer's stream. It is flushed and closed here, even if
                // copying or flushing failed.
                try
                {
                    outputStream.flush();
                }
                finally
                {
                    tryToCloseStream(outputStream);
                }
            }
        }
    }

    private static void
    tryToCloseStream(final Closeable stream)
    {
        try
        {
            stream.close();
        }
        catch (final IOException e)
        {
            throw new ExportImportException("Failed to close stream!", e);
        }
    }

    @AllNonnull
    public interface ZipFileConsumer
    {
        /**
         * Returns where the named entry should be written, or nothing to skip it. The reader
         * closes the returned stream after the copy.
         */
        Maybe<OutputStream> getOutputStreamFor(final String path)
                throws IOException;

        /**
         * Called at the end of run, after the ZIP stream has been closed.
         */
        void zipFileRead();
    }
}
