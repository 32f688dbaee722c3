/*
 * Reads a raw resource completely on a background thread and parses it as one JSON object. Any
 * read or parse failure comes out as the unchecked JsonResourceException, carrying the resource ID
 * and the cause.
 */
package de.privitia.bierverkostung.tasting;

import android.content.Context;
import android.support.annotation.RawRes;
import android.support.v4.content.AsyncTaskLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a JSON object from a raw resource file.
 */
@NotThreadSafe
final class JsonObjectLoader extends AsyncTaskLoader<JSONObject> {

    @RawRes
    private final int resourceId;

    private JsonObjectLoader(final Context context, @RawRes final int resourceId) {
        super(context);
        // Only the ID is kept, so every load opens the resource anew.
        this.resourceId = resourceId;
    }

    @Nonnull
    public static JsonObjectLoader getInstance(@Nonnull final Context context, @RawRes final int resourceId) {
        return new JsonObjectLoader(context, resourceId);
    }

    /**
     * @throws JsonResourceException if the resource cannot be read or is no JSON object.
     */
    @Nonnull
    @Override
    public JSONObject loadInBackground() {
        // Try-with-resources closes the stream on both success and failure.
        try (InputStream inputStream = getContext().getResources().openRawResource(resourceId)) {
            final ByteArrayOutputStream content = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // Copies chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            for (int count = inputStream.read(buffer); -1 != count; count = inputStream.read(buffer)) {
                content.write(buffer, 0, count);
            }
            // Decoding only after all bytes are collected keeps UTF-8 characters that straddle two
            // chunks intact; text that is not a JSON object throws JSONException.
            return new JSONObject(content.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new JsonResourceException("Failed to load JSON object from resource " + resourceId + "!", e);
        }
    }

    /**
     * Unchecked, so that it passes through callers whose signatures declare no exception.
     */
    static final class JsonResourceException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        JsonResourceException(final String message, final Throwable cause) {
            super(message, cause);
        }

    }

}
