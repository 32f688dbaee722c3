/*
 * Builds a ZIP file entry by entry from JSON entities, files or arbitrary streams, copying each
 * one in 2048-byte chunks under a given path. Every source stream is closed once it has been used.
 * Used paths are remembered, so a later entry under an existing path is dropped and its stream
 * only closed. The target file is created or truncated as soon as the writer is made. The archive
 * is complete only after close, which writes the ZIP directory.
 */
package de.privitia.bierverkostung.exchange;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import static de.privitia.java.util.Conditions.argumentNotEmpty;
import static de.privitia.java.util.Conditions.isNotNull;
import static java.text.MessageFormat.format;

@NotThreadSafe
public final class ZipFileWriter implements Closeable
{
    private static final int BUFFER_SIZE = 2048;

    private final ZipOutputStream zipOutputStream;

    /**
     * Holds every path handed to putNextEntry so far, including those whose copy failed.
     */
    private final Set<String> writtenPaths;

    private
    ZipFileWriter(final ZipOutputStream zipOutputStream)
    {
        this.zipOutputStream = zipOutputStream;
        this.writtenPaths = new HashSet<>();
    }

    /**
     * Opening the FileOutputStream here creates or truncates the output file; a failure to open it
     * becomes IllegalArgumentException.
     */
    public static
    ZipFileWriter getInstance(@Nonnull final File output)
    {
        isNotNull(output, "output ZIP file");

        return new ZipFileWriter(new ZipOutputStream(tryToCreateFileOutputStream(output)));
    }

    private static FileOutputStream
    tryToCreateFileOutputStream(final File file)
    {
        try
        {
            return new FileOutputStream(file);
        }
        catch (final FileNotFoundException e)
        {
            throw new IllegalArgumentException(
                    format("Failed to create a FileOutputStream for <{0}>!", file), e);
        }
    }

    public void
    writeEntry(@Nonnull final String entryPath, @Nonnull final Jsonable jsonable)
    {
        // The JSON text is built right away, and the entity is not read again later.
        writeEntry(entryPath, JsonStringInputStream.of(jsonable));
    }

    public void
    writeEntry(@Nonnull final String entryPath, @Nonnull final File file)
    {
        // A missing file raises IllegalArgumentException before any entry is started.
        writeEntry(entryPath, tryToGetFileInputStream(file));
    }

    private static FileInputStream
    tryToGetFileInputStream(final File file)
    {
        try
        {
            return getFileInputStream(file);
        }
        catch (final FileNotFoundException e)
        {
            throw new IllegalArgumentException(
                    format("Failed to create FileInputStream for <{0}>!", file), e);
        }
    }

    private static FileInputStream
    getFileInputStream(final File file)
            throws FileNotFoundException
    {
        return new FileInputStream(file);
    }

    public void
    writeEntry(@Nonnull final String entryPath, @Nonnull final InputStream inputStream)
    {
        argumentNotEmpty(entryPath, "entry path");
        isNotNull(inputStream, "entry InputStream");

        // For a duplicate path the first entry wins, and the later one is dropped without notice
        // after its stream is closed.
        if (this.writtenPaths.contains(entryPath))
        {
            tryToCloseStream(inputStream);
        }
        else
        {
            tryToWriteZipEntryToZipOutputStream(
                    new ZipEntrySource(entryPath, inputStream));
        }
    }

    private void tryToWriteZipEntryToZipOutputStream(final ZipEntrySource zipEntry)
    {
        try
        {
            writeZipEntryToZipOutputStream(zipEntry);
        }
        catch (final IOException e)
        {
            throw new ExportImportException(
                    format("Failed to write <{0}> to ZIP OutputStream!", zipEntry.path), e);
        }
    }

    private void
    writeZipEntryToZipOutputStream(final ZipEntrySource zipEntry)
            throws IOException
    {
        final BufferedInputStream origin = new BufferedInputStream(zipEntry.inputStream,
                BUFFER_SIZE);
        try
        {
            // putNextEntry also finishes the previous entry, so no explicit closeEntry call is
            // needed between entries.
            this.zipOutputStream.putNextEntry(new ZipEntry(zipEntry.path));

            final byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = tryToReadFromOrigin(origin, buffer)) != -1)
            {
                this.zipOutputStream.write(buffer, 0, count);
            }
        }
        finally
        {
            tryToCloseStream(origin);
            // Recorded in finally, so a path whose copy failed is afterwards treated as a
            // duplicate and cannot be retried on this writer.
            this.writtenPaths.add(zipEntry.path);
        }
    }

    private static int
    tryToReadFromOrigin(final BufferedInputStream origin, final byte[] buffer)
    {
        try
        {
            return readFromOrigin(origin, buffer);
        }
        catch (final IOException e)
        {
            throw new ExportImportException("Failed to read from origin!", e);
        }
    }

    private static int
    readFromOrigin(final BufferedInputStream origin, final byte[] buffer)
            throws IOException
    {
        // Reads at most BUFFER_SIZE bytes, which is exactly the buffer's length.
        return origin.read(buffer, 0, BUFFER_SIZE);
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

    @Override
    public void close()
            throws IOException
    {
        // Closing finishes the last entry, writes the ZIP directory and closes the file stream;
        // without this call the file is not a readable archive.
        this.zipOutputStream.close();
    }

    /**
     * Pairs an entry path with the stream its bytes come from, for a single write.
     */
    private static final class ZipEntrySource
    {
        private final String path;
        private final InputStream inputStream;

        private
        ZipEntrySource(final String path, final InputStream inputStream)
        {
            this.path = path;
            this.inputStream = inputStream;
        }
    }
}
