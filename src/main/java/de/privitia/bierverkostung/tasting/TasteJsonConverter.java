/*
 * Maps a Taste to and from a JSONObject through the two hooks of JsonConverter. putAllValuesTo
 * writes the fields, and createEntityInstanceFromJson rebuilds them through TasteBuilder. In both
 * directions the aftertaste is handed to its own component converter. The key names in JsonName
 * must match in both directions for a round trip to work.
 */
package de.privitia.bierverkostung.tasting;

import de.privitia.bierverkostung.exchange.JsonConverter;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes only present values, except the aftertaste, which is always written (as {@code {}} when
 * empty), like the components of a scent.
 */
@Immutable
final class TasteJsonConverter extends JsonConverter<Taste> {

    private TasteJsonConverter() {
        super();
    }

    /**
     * The converter is stateless, so a new instance per call costs only the allocation.
     */
    public static TasteJsonConverter getInstance() {
        return new TasteJsonConverter();
    }

    @Override
    protected void putAllValuesTo(@Nonnull final JSONObject json, @Nonnull final Taste entity)
            throws JSONException {
        putIfPresent(json, JsonName.BITTERNESS_RATING, entity.getBitternessRating());
        putIfPresent(json, JsonName.SWEETNESS_RATING, entity.getSweetnessRating());
        putIfPresent(json, JsonName.ACIDITY_RATING, entity.getAcidityRating());
        putIfPresent(json, JsonName.MOUTHFEEL_DESCRIPTION, entity.getMouthfeelDescription());
        putIfPresent(json, JsonName.FULL_BODIED_RATING, entity.getFullBodiedRating());
        putIfPresent(json, JsonName.BODY_DESCRIPTION, entity.getBodyDescription());
        // Written unconditionally because reading needs the key: getJSONObject throws
        // JSONException when it is missing.
        json.put(JsonName.AFTERTASTE, entity.getAftertaste().toJson());
    }

    private static void putIfPresent(final JSONObject json, final String key, final Maybe<?> value)
            throws JSONException {
        // putOpt does nothing for a null value, so an absent Maybe leaves the key out entirely.
        json.putOpt(key, value.orElse(null));
    }

    /**
     * optString gives an empty string for a missing key, and the builder's description setters
     * ignore empty text.
     */
    @Nonnull
    @Override
    protected Taste createEntityInstanceFromJson(@Nonnull final JSONObject json)
            throws JSONException {
        // Missing ratings read as 0 ("no rating"), missing descriptions as absent.
        return TasteBuilder.getInstance()
                .bitternessRating(json.optInt(JsonName.BITTERNESS_RATING))
                .sweetnessRating(json.optInt(JsonName.SWEETNESS_RATING))
                .acidityRating(json.optInt(JsonName.ACIDITY_RATING))
                .mouthfeelDescription(json.optString(JsonName.MOUTHFEEL_DESCRIPTION))
                .fullBodiedRating(json.optInt(JsonName.FULL_BODIED_RATING))
                .bodyDescription(json.optString(JsonName.BODY_DESCRIPTION))
                .aftertaste(TastingComponentJsonConverter.getInstance()
                                    .fromJson(json.getJSONObject(JsonName.AFTERTASTE)))
                .build();
    }

    /**
     * These key names are part of the exchange format.
     */
    @Immutable
    private static final class JsonName {

        private static final String BITTERNESS_RATING = "bitternessRating";
        private static final String SWEETNESS_RATING = "sweetnessRating";
        private static final String ACIDITY_RATING = "acidityRating";
        private static final String MOUTHFEEL_DESCRIPTION = "mouthfeelDescription";
        private static final String FULL_BODIED_RATING = "fullBodiedRating";
        private static final String BODY_DESCRIPTION = "bodyDescription";
        private static final String AFTERTASTE = "aftertaste";

        /**
         * Throws even when reached through reflection, so the holder is never instantiated.
         */
        private JsonName() {
            super();
            throw new AssertionError();
        }
    }
}
