/*
 * Converts breweries to and from JSON for data exchange. The base converter handles the common
 * entity data, and this class adds the name, an optional location and an optional nested country
 * object.
 */
package de.privitia.bierverkostung.brewery;

import de.privitia.bierverkostung.country.CountryFactory;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

@AllNonnull
@Immutable
final class BreweryJsonConverter extends DataEntityJsonConverter<Brewery>
{
    private BreweryJsonConverter()
    {
        super();
    }

    /**
     * Builds a new converter on every call.
     */
    public static BreweryJsonConverter getInstance()
    {
        return new BreweryJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(final JSONObject jsonObj, final Brewery entity)
        throws JSONException
    {
        jsonObj.put(JsonName.NAME, entity.getName());
        // putOpt skips null values, so a missing location or country leaves its key out of the
        // object entirely.
        jsonObj.putOpt(JsonName.LOCATION, entity.getLocation().orElse(null));
        jsonObj.putOpt(JsonName.COUNTRY, entity.getCountry().map(Jsonable::toJson).orElse(null));
    }

    @Override
    protected Brewery createEntityInstanceFromJson(final JSONObject jsonObj,
        final EntityCommonData commonData) throws JSONException
    {
        // Missing keys map back to a null location or country, matching what putOpt left out on
        // writing. A missing name makes getString throw JSONException.
        return ImmutableBrewery.newInstance(commonData, jsonObj.getString(JsonName.NAME),
            jsonObj.has(JsonName.LOCATION) ? jsonObj.getString(JsonName.LOCATION) : null,
            jsonObj.has(JsonName.COUNTRY)
                ? CountryFactory.newCountry(jsonObj.getJSONObject(JsonName.COUNTRY))
                : null);
    }

    @Immutable
    static final class JsonName
    {
        static final String NAME = "name";
        static final String LOCATION = "location";
        static final String COUNTRY = "country";

        private JsonName()
        {
            throw new AssertionError();
        }
    }
}
