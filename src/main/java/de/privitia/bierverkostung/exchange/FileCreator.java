/*
 * Creates a new, empty file after first making any missing parent directories, and reports every
 * failure as CreateFileException. A file that already exists is treated as an error and is never
 * reused.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.Acceptor;

import java.io.File;
import java.io.IOException;

import javax.annotation.concurrent.NotThreadSafe;

import static java.text.MessageFormat.format;

@NotThreadSafe
public final class FileCreator implements Acceptor<File>
{
    private
    FileCreator()
    {
    }

    public static
    FileCreator getInstance()
    {
        return new FileCreator();
    }

    @Override
    public void
    accept(final File file)
    {
        if (file.exists())
        {
            throw new CreateFileException(format("<{0}> already exists!", file));
        }

        recursivelyCreateParentDirectory(file.getParentFile());
        // createNewFile returns false when the file exists by that moment, for example if another
        // process created it after the exists check, and that case lands here.
        if (!tryToCreateTarget(file))
        {
            throw new CreateFileException(
                    format("Failed to create <{0}> because of an unknown " +
                            "reason!", file));
        }
    }

    private static boolean
    tryToCreateTarget(final File file)
    {
        try
        {
            return createTarget(file);
        }
        catch (final IOException e)
        {
            throw new CreateFileException(format("Failed to create <{0}>!", file), e);
        }
    }

    private static void
    recursivelyCreateParentDirectory(final File parent)
    {
        // A null parent, as for a bare name such as "a.txt", needs no directory. mkdirs also
        // returns false when it fails part-way.
        if (null != parent && !parent.exists() && !parent.mkdirs())
        {
            throw new CreateFileException(
                    format("Failed to create dir <{0}>!", parent.getAbsolutePath()));
        }
    }

    private static boolean
    createTarget(final File file)
            throws IOException
    {
        return file.createNewFile();
    }
}
