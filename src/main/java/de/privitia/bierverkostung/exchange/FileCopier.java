/*
 * Copies bytes from an input stream into a target file, creating the target and any missing parent
 * directories when it is absent. The source is either a file opened by the factory or a stream the
 * caller passes in. run uses the mode to decide whether an existing target is overwritten or left
 * untouched. copy then streams everything through one buffer sized by the source's available() and
 * closes the source. Each instance is single-use, since the source is closed after the first copy.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.AllNonnull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.concurrent.NotThreadSafe;

import static de.privitia.java.util.Conditions.isNotNull;
import static java.text.MessageFormat.format;

@AllNonnull
@NotThreadSafe
public final class FileCopier
{
    /**
     * Chooses what run does when the target already exists: OVERWRITE replaces its content, and
     * CANCEL skips the copy.
     */
    public enum Mode
    {
        OVERWRITE,
        CANCEL
    }

    private final InputStream sourceStream;

    private final File targetPath;

    private final Mode mode;

    private
    FileCopier(final InputStream sourceStream, final File targetPath, final Mode mode)
    {
        this.sourceStream = sourceStream;
        this.targetPath = targetPath;
        this.mode = mode;
    }

    /**
     * Opens the source file at once, so a missing source fails here with an IOException and not
     * later in run.
     */
    public static
    FileCopier getInstance(final File sourcePath, final File targetPath, final Mode mode)
            throws IOException
    {
        return new FileCopier(
                new FileInputStream(isNotNull(sourcePath, "source path")),
                targetPath, mode);
    }

    public static
    FileCopier getInstance(final InputStream sourceStream, final File targetPath, final
    Mode mode)
    {
        isNotNull(sourceStream, "source input stream");
        isNotNull(targetPath, "target path");
        isNotNull(mode, "mode");

        return new FileCopier(sourceStream, targetPath, mode);
    }

    /**
     * Returns the number of bytes copied, or 1 when the target exists and the mode is CANCEL. I/O
     * failures surface as CopyFileException.
     */
    public int
    run()
    {
        if (this.targetPath.exists())
        {
            if (Mode.CANCEL == this.mode)
            {
                return 1;
            }
        }
        else
        {
            // FileOutputStream can create the file itself but not its missing parent directories,
            // so FileCreator makes both first.
            createTargetPath();
        }

        return tryToCopy();
    }

    private void
    createTargetPath()
    {
        // Repeats the check because the file may have appeared since run looked at it.
        if (this.targetPath.exists())
        {
            throw new CopyFileException(
                    format("<{0}> already exists!", this.targetPath));
        }
        FileCreator.getInstance()
                   .accept(this.targetPath);
    }

    private int
    tryToCopy()
    {
        try
        {
            return copy();
        }
        catch (final IOException e)
        {
            throw new CopyFileException(
                    format("Failed to copy File to <{0}>!", this.targetPath.getAbsolutePath()),
                    e);
        }
    }

    private int
    copy()
            throws IOException
    {
        // FileOutputStream truncates an existing target, which is what gives OVERWRITE its effect.
        try (final OutputStream targetStream = new FileOutputStream(this.targetPath))
        {
            // the buffer must not be empty, e. g. for an empty source
            final byte[] buffer = new byte[Math.max(1, this.sourceStream.available())];
            return doCopy(new BufferedOutputStream(targetStream, buffer.length), buffer);
        }
    }

    private int
    doCopy(final OutputStream targetStream, final byte[] buffer)
            throws IOException
    {
        int count;
        int copiedBytes = 0;
        try
        {
            // Example: a 10-byte source whose available() reports 10 is copied with one read of 10
            // bytes, and the next read returns -1, so the result is 10.
            while (-1 != (count = this.sourceStream.read(buffer)))
            {
                targetStream.write(buffer, 0, count);
                copiedBytes += count;
            }
            // A read shorter than the buffer leaves its bytes in the buffered stream.
            targetStream.flush();

            return copiedBytes;
        }
        finally
        {
            // Closing in finally releases the source even when a write fails.
            this.sourceStream.close();
        }
    }
}
