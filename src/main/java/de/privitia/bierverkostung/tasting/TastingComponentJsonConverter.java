/*
 * Converts one tasting component to and from a JSON object with an optional description key and an
 * optional rating key. Writing goes through putAllValuesTo and reading through
 * createEntityInstanceFromJson, both driven by the JsonConverter base class.
 */
package de.privitia.bierverkostung.tasting;

import de.privitia.bierverkostung.exchange.JsonConverter;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes only present values, so an empty component becomes {@code {}} and reads back as empty.
 */
@Immutable
final class TastingComponentJsonConverter extends JsonConverter<TastingComponent> {

    private TastingComponentJsonConverter() {
        super();
    }

    public static TastingComponentJsonConverter getInstance() {
        return new TastingComponentJsonConverter();
    }

    @Override
    protected void putAllValuesTo(@Nonnull final JSONObject json,
                                  @Nonnull final TastingComponent entity)
            throws JSONException {
        // putOpt does nothing for a null value, so absent parts leave their key out.
        json.putOpt(JsonName.DESCRIPTION, entity.getDescription().orElse(null));
        json.putOpt(JsonName.RATING, entity.getRating().orElse(null));
    }

    @Nonnull
    @Override
    protected TastingComponent createEntityInstanceFromJson(@Nonnull final JSONObject json)
            throws JSONException {
        // A missing key gives a null description rather than an exception.
        final String description = json.has(JsonName.DESCRIPTION)
                                   ? json.getString(JsonName.DESCRIPTION)
                                   : null;
        // A missing rating is read as 0, so a component written without a rating reads back with
        // 0.
        final int rating = json.has(JsonName.RATING) ? json.getInt(JsonName.RATING) : 0;
        return ImmutableTastingComponent.of(description, rating);
    }

    /**
     * These key names are part of the exchange format.
     */
    @Immutable
    private static final class JsonName {

        private static final String DESCRIPTION = "description";
        private static final String RATING = "rating";

        private JsonName() {
            super();
            // Thrown so the constants holder cannot be instantiated, not even by reflection.
            throw new AssertionError();
        }
    }
}
