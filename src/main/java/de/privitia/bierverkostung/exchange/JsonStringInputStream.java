/*
 * Turns a Jsonable into a readable byte stream holding its JSON text in UTF-8, so it can be copied
 * like a file, for example into a ZIP entry by ZipFileWriter. The text is built once, in of, so
 * later changes to the entity do not show up in the stream. Every read, skip, mark and close is
 * passed to the in-memory stream that holds those bytes.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.AllNonnull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.annotation.concurrent.NotThreadSafe;

import static de.privitia.java.util.Conditions.isNotNull;

@AllNonnull
@NotThreadSafe
public final class JsonStringInputStream extends InputStream
{
    private final InputStream delegee;

    private
    JsonStringInputStream(final InputStream delegee)
    {
        this.delegee = delegee;
    }

    public static
    JsonStringInputStream of(final Jsonable jsonable)
    {
        // Serialization happens here, so a failing toJson surfaces from of, before any byte is
        // read.
        final String jsonString = isNotNull(jsonable, "Jsonable").toJson()
                                                                 .toString();

        return new JsonStringInputStream(
                new ByteArrayInputStream(jsonString.getBytes(Charset.forName("UTF-8"))));
    }

    @Override
    public int
    read()
            throws IOException
    {
        return this.delegee.read();
    }

    @Override
    public int
    read(final byte[] b)
            throws IOException
    {
        return this.delegee.read(b);
    }

    @Override
    public int
    read(final byte[] b, final int off, final int len)
            throws IOException
    {
        return this.delegee.read(b, off, len);
    }

    @Override
    public long
    skip(final long n)
            throws IOException
    {
        return this.delegee.skip(n);
    }

    @Override
    public int
    available()
            throws IOException
    {
        // The in-memory delegate reports all bytes not yet read, so a reader such as FileCopier
        // can size its buffer to the whole remaining text.
        return this.delegee.available();
    }

    @Override
    public void
    close()
            throws IOException
    {
        this.delegee.close();
    }

    @Override
    public synchronized void
    mark(final int readlimit)
    {
        this.delegee.mark(readlimit);
    }

    @Override
    public synchronized void
    reset()
            throws IOException
    {
        this.delegee.reset();
    }

    @Override
    public boolean
    markSupported()
    {
        // Returns true here, because the delegate is a ByteArrayInputStream, which supports mark
        // and reset.
        return this.delegee.markSupported();
    }
}
