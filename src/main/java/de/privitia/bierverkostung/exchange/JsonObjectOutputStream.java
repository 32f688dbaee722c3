/*
 * Collects the bytes written to it in memory so that, once a writer has finished, toJson can
 * decode them as UTF-8 and parse a single JSON object. Every write goes straight to a
 * ByteArrayOutputStream that grows from 256 bytes as needed. Flush and close have no effect on
 * that stream, so toJson works before or after closing and can be called repeatedly. Bytes are
 * never discarded, so each call parses everything written so far.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.AllNonnull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

@AllNonnull
@NotThreadSafe
public final class JsonObjectOutputStream extends OutputStream
{
    /**
     * Sets only the starting capacity; larger content makes the array grow.
     */
    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayOutputStream byteArrayOutputStream;

    private
    JsonObjectOutputStream(final ByteArrayOutputStream byteArrayOutputStream)
    {
        this.byteArrayOutputStream = byteArrayOutputStream;
    }

    public static
    JsonObjectOutputStream getInstance()
    {
        return new JsonObjectOutputStream(new ByteArrayOutputStream(DEFAULT_SIZE));
    }

    @Override
    public void
    write(final int b)
    {
        this.byteArrayOutputStream.write(b);
    }

    @Override
    public void
    write(final byte[] b)
            throws IOException
    {
        this.byteArrayOutputStream.write(b);
    }

    @Override
    public void
    write(final byte[] b, final int off, final int len)
    {
        this.byteArrayOutputStream.write(b, off, len);
    }

    @Override
    public void
    flush()
            throws IOException
    {
        this.byteArrayOutputStream.flush();
    }

    @Override
    public void
    close()
            throws IOException
    {
        this.byteArrayOutputStream.close();
    }

    /**
     * Content that is not one JSON object, including the case where nothing was written, ends in
     * ExportImportException.
     */
    public JSONObject
    toJson()
    {
        return tryToCreateJsonObjectFromString(
                tryToGetContentsOfByteArrayOutputStreamAsString());
    }

    private String
    tryToGetContentsOfByteArrayOutputStreamAsString()
    {
        try
        {
            // Every Java platform must support UTF-8, so this catch is not reached in practice.
            return this.byteArrayOutputStream.toString("UTF-8");
        }
        catch (final UnsupportedEncodingException e)
        {
            throw new ExportImportException(MessageFormat.format(
                    "The charset <{0}> cannot be used to get the contents of " +
                            "ByteArrayOutputStream as string!", "UTF-8"), e);
        }
    }

    private static JSONObject
    tryToCreateJsonObjectFromString(final String jsonObjectString)
    {
        try
        {
            return new JSONObject(jsonObjectString);
        }
        catch (final JSONException e)
        {
            throw new ExportImportException(
                    MessageFormat
                            .format("Failed to create JSON object from string <{0}>!",
                                    jsonObjectString));
        }
    }
}
