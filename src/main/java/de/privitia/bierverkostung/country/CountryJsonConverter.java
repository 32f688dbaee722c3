package de.privitia.bierverkostung.country;

import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON converter for country objects.
 */
@AllNonnull
@Immutable
final class CountryJsonConverter
        extends DataEntityJsonConverter<Country>
{

    /**
     * The converter holds no state, so every getInstance() call can return a new object.
     */
    private CountryJsonConverter()
    {
        // For the instantiation from another method.
    }

    /**
     * Instantiates a new country JSON converter.
     *
     * @return New converter instance.
     */
    public static CountryJsonConverter getInstance()
    {
        return new CountryJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(final JSONObject jsonObject,
            final Country entity) throws JSONException
    {
        // Only the name is added here. JsonName.NAME must stay the same key that
        // createEntityInstanceFromJson reads.
        jsonObject.put(JsonName.NAME, entity.getName());
    }

    @Override
    protected Country createEntityInstanceFromJson(
            final JSONObject jsonObject, final EntityCommonData commonData)
            throws JSONException
    {
        // getString throws JSONException if the name key is missing. An empty name is rejected by
        // ImmutableCountry.
        return ImmutableCountry.newInstance(commonData,
                jsonObject.getString(JsonName.NAME));
    }

    /**
     * Name constants that are used or contained in country JSON objects.
     */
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
