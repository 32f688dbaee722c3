/*
 * Serializes a beer photo file as a JSON object with one key, "name", and rebuilds a beer photo
 * file from such an object. The two protected methods are the hooks of DataEntityJsonConverter;
 * the common data needed for reading comes in as a parameter.
 */
package de.privitia.bierverkostung.beer;

import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a beer photo file to and from JSON. Only the file name is exchanged; the directory is
 * derived again on reading.
 */
@AllNonnull
@Immutable
final class BeerPhotoFileJsonConverter extends DataEntityJsonConverter<PhotoFile>
{
    private BeerPhotoFileJsonConverter()
    {
    }

    public static BeerPhotoFileJsonConverter getInstance()
    {
        // The converter holds no state, so a new instance per call behaves like any other.
        return new BeerPhotoFileJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(
            final JSONObject pJson,
            final PhotoFile pPhotoFile) throws JSONException
    {
        // Only the bare file name is written, not the full path of the file.
        pJson.put(JsonName.NAME, pPhotoFile.getFileName());
    }

    @Override
    protected PhotoFile createEntityInstanceFromJson(
            final JSONObject pJson,
            final EntityCommonData pCommonData) throws JSONException
    {
        // ID and revision come from pCommonData; a missing "name" key makes getString throw
        // JSONException.
        return BeerPhotoFile.getInstance(pCommonData, pJson.getString(JsonName.NAME));
    }

    @Immutable
    private static final class JsonName
    {
        private static final String NAME = "name";

        private JsonName()
        {
            throw new AssertionError();
        }
    }
}
