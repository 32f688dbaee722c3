/*
 * Serializes a beer photo as JSON holding the owning beer's UUID as text and its photo file as a
 * nested object, and rebuilds a beer photo from that form. Writing the nested object goes through
 * the file's own toJson, and reading it goes through BeerPhotoFileJsonConverter, so both must
 * agree on its layout.
 */
package de.privitia.bierverkostung.beer;

import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoStatus;
import de.privitia.java.util.AllNonnull;

import java.util.UUID;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a beer photo to and from JSON: the beer ID and the nested photo file. The status is not
 * exchanged; a photo read from JSON is an existing one.
 */
@AllNonnull
@Immutable
final class BeerPhotoJsonConverter extends DataEntityJsonConverter<Photo>
{
    private BeerPhotoJsonConverter()
    {
    }

    public static BeerPhotoJsonConverter getInstance()
    {
        return new BeerPhotoJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(
            final JSONObject pJson,
            final Photo pPhoto) throws JSONException
    {
        // The canonical UUID string is what UUID.fromString parses back on reading.
        pJson.put(JsonName.BEER_ID, pPhoto.getReferenceId().toString());
        pJson.put(JsonName.FILE, pPhoto.getFile().toJson());
    }

    @Override
    protected Photo createEntityInstanceFromJson(
            final JSONObject pJson,
            final EntityCommonData pCommonData) throws JSONException
    {
        // A missing key makes getString or getJSONObject throw JSONException; a malformed beer ID
        // makes UUID.fromString throw IllegalArgumentException.
        return BeerPhoto.getInstance(
                pCommonData,
                UUID.fromString(pJson.getString(JsonName.BEER_ID)),
                BeerPhotoFileJsonConverter.getInstance().fromJson(pJson.getJSONObject(JsonName.FILE)),
                PhotoStatus.EXISTING);
    }

    @Immutable
    private static final class JsonName
    {
        private static final String BEER_ID = "beerId";

        private static final String FILE = "file";

        private JsonName()
        {
            throw new AssertionError();
        }
    }
}
