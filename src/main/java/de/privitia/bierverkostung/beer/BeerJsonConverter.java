/*
 * Converts a Beer to and from a JSONObject for data exchange. Writing puts every optional value
 * only when it is present. Brewery, style and each photo are nested as their own toJson output.
 * Reading requires the name and reads each other key only when it exists, using matching brewery,
 * style and photo converters. Both directions use the key names in JsonName, so they stay in step.
 */
package de.privitia.bierverkostung.beer;

import de.privitia.bierverkostung.beerstyle.BeerStyleFactory;
import de.privitia.bierverkostung.brewery.BreweryFactory;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.bierverkostung.exchange.JsonConverter;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@AllNonnull
@Immutable
final class BeerJsonConverter extends DataEntityJsonConverter<Beer>
{
    private BeerJsonConverter()
    {
    }

    public static BeerJsonConverter getInstance()
    {
        return new BeerJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(
            final JSONObject pJson,
            final Beer pBeer) throws JSONException
    {
        // putOpt skips a null value, so absent optional fields leave no key rather than a JSON
        // null, which is what the has() checks on reading expect.
        pJson.putOpt(JsonName.NAME, pBeer.getName());
        pJson.putOpt(JsonName.BREWERY, pBeer.getBrewery()
                .map(Jsonable::toJson)
                .orElse(null));
        pJson.putOpt(JsonName.STYLE, pBeer.getStyle()
                .map(Jsonable::toJson)
                .orElse(null));
        pJson.putOpt(JsonName.ORIGINAL_WORT, pBeer.getOriginalWort()
                .orElse(null));
        pJson.putOpt(JsonName.ALCOHOL, pBeer.getAlcohol()
                .orElse(null));
        // IBU is written as a number only when present and is read back with getInt.
        final Maybe<Integer> ibu = pBeer.getIbu();

        if (ibu.isPresent())
        {
            pJson.put(JsonName.IBU, ibu.get());
        }
        pJson.putOpt(JsonName.INGREDIENTS, pBeer.getIngredients()
                .orElse(null));
        pJson.putOpt(JsonName.SPECIFICS, pBeer.getSpecifics()
                .orElse(null));
        pJson.putOpt(JsonName.NOTES, pBeer.getNotes()
                .orElse(null));
        // A beer without photos gets no photos key at all, because the helper returns null for an
        // empty collection.
        pJson.putOpt(JsonName.PHOTOS, getPhotosAsJsonArrayOrNull(pBeer.getPhotos()));
    }

    /**
     * Returns null for an empty collection so that putOpt drops the key; otherwise an array of
     * each photo's toJson in iteration order.
     */
    @Nullable
    private static JSONArray getPhotosAsJsonArrayOrNull(
            final Collection<Photo> pPhotos)
    {
        JSONArray json = null;

        if (!pPhotos.isEmpty())
        {
            json = new JSONArray();

            for (final Photo beerPhoto : pPhotos)
            {
                json.put(beerPhoto.toJson());
            }
        }

        return json;
    }

    @Override
    protected Beer createEntityInstanceFromJson(
            final JSONObject pJson,
            final EntityCommonData pCommonData) throws JSONException
    {
        // Name is mandatory: getString throws JSONException when the key is missing, so the whole
        // conversion fails.
        final BeerBuilder builder =
                BeerBuilder.newInstance(pJson.getString(JsonName.NAME));
        builder.commonData(pCommonData);

        // A missing optional key simply leaves that builder property unset.
        if (pJson.has(JsonName.BREWERY))
        {
            builder.brewery(BreweryFactory.newBrewery(
                    pJson.getJSONObject(JsonName.BREWERY)));
        }

        if (pJson.has(JsonName.STYLE))
        {
            builder.style(BeerStyleFactory.newBeerStyle(
                    pJson.getJSONObject(JsonName.STYLE)));
        }

        if (pJson.has(JsonName.ORIGINAL_WORT))
        {
            builder.originalWort(pJson.getString(JsonName.ORIGINAL_WORT));
        }

        if (pJson.has(JsonName.ALCOHOL))
        {
            builder.alcohol(pJson.getString(JsonName.ALCOHOL));
        }

        if (pJson.has(JsonName.IBU))
        {
            // getInt throws JSONException if the stored value cannot be read as an int.
            builder.ibu(pJson.getInt(JsonName.IBU));
        }

        if (pJson.has(JsonName.INGREDIENTS))
        {
            builder.ingredients(pJson.getString(JsonName.INGREDIENTS));
        }

        if (pJson.has(JsonName.SPECIFICS))
        {
            builder.specifics(pJson.getString(JsonName.SPECIFICS));
        }

        if (pJson.has(JsonName.NOTES))
        {
            builder.notes(pJson.getString(JsonName.NOTES));
        }

        if (pJson.has(JsonName.PHOTOS))
        {
            builder.photos(getAsPhotoCollection(pJson.getJSONArray(JsonName.PHOTOS)));
        }

        return builder.build();
    }

    /**
     * Converts each element with BeerPhotoJsonConverter and keeps the array's order; the list is
     * sized to the array length up front.
     */
    private static Collection<Photo> getAsPhotoCollection(
            final JSONArray pJsonArray) throws JSONException
    {
        final List<Photo> photos = new ArrayList<>(pJsonArray.length());
        final JsonConverter<Photo> converter = BeerPhotoJsonConverter.getInstance();

        for (int i = 0; i < pJsonArray.length(); ++i)
        {
            // Every array element must be a JSON object, or getJSONObject throws.
            photos.add(converter.fromJson(pJsonArray.getJSONObject(i)));
        }

        return photos;
    }

    @Immutable
    private static final class JsonName
    {
        private static final String NAME = "name";

        private static final String BREWERY = "brewery";

        private static final String STYLE = "style";

        private static final String ORIGINAL_WORT = "originalWort";

        private static final String ALCOHOL = "alcohol";

        private static final String IBU = "ibu";

        private static final String INGREDIENTS = "ingredients";

        private static final String SPECIFICS = "specifics";

        private static final String NOTES = "notes";

        private static final String PHOTOS = "photos";

        private JsonName()
        {
            // Throwing here stops instantiation even through reflection.
            throw new AssertionError();
        }
    }
}
