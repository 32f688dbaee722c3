/*
 * Supplies the beer-style part of JSON conversion. The base converter passes in the common entity
 * data, and this class adds or reads only the name under the key JsonName.NAME.
 */
package de.privitia.bierverkostung.beerstyle;

import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts {@link BeerStyle}s to and from JSON.
 *
 */
@AllNonnull
@Immutable
final class BeerStyleJsonConverter
    extends DataEntityJsonConverter<BeerStyle>
{

    private BeerStyleJsonConverter()
    {
    }

    public static BeerStyleJsonConverter getInstance()
    {
        return new BeerStyleJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(JSONObject jsonObject, BeerStyle beerStyle)
        throws JSONException
    {
        jsonObject.put(JsonName.NAME, beerStyle.getName());
    }

    @Override
    protected BeerStyle createEntityInstanceFromJson(JSONObject jsonObject, EntityCommonData commonData)
        throws JSONException
    {
        // getString throws JSONException when the name key is missing, and ImmutableBeerStyle
        // rejects an empty name.
        return ImmutableBeerStyle.newInstance(commonData, jsonObject.getString(JsonName.NAME));
    }

    @Immutable
    static final class JsonName
    {

        static final String NAME = "name";

        private JsonName()
        {
            throw new AssertionError();
        }
    }
}
