/*
 * Maps an OpticalAppearance to and from a flat JSONObject with one key per value, as the entity
 * hooks of JsonConverter. putAllValuesTo writes a key only when the matching getter returns a
 * present Maybe. createEntityInstanceFromJson reads each key only if it exists and feeds it to a
 * fresh OpticalAppearanceBuilder. As a result, unset values are left out on writing and left at
 * the builder defaults on reading.
 */
package de.privitia.bierverkostung.tasting;

import de.privitia.bierverkostung.exchange.JsonConverter;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
final class OpticalAppearanceJsonConverter
        extends JsonConverter<OpticalAppearance> {

    private OpticalAppearanceJsonConverter() {
        super();
    }

    /**
     * Each call returns a new converter; it holds no state, so instances are interchangeable.
     */
    public static OpticalAppearanceJsonConverter getInstance() {
        return new OpticalAppearanceJsonConverter();
    }

    @Override
    protected void putAllValuesTo(@Nonnull final JSONObject json,
                                  @Nonnull final OpticalAppearance entity)
            throws JSONException {
        // A key is written only for a present Maybe, never as JSON null; as getEbc and
        // getFoamStability return empty for 0, an EBC or stability of 0 never shows up in the
        // JSON.
        final Maybe<String> beerColour = entity.getBeerColour();
        if (beerColour.isPresent()) {
            json.put(JsonName.BEER_COLOUR, beerColour.get());
        }
        final Maybe<Integer> ebc = entity.getEbc();
        if (ebc.isPresent()) {
            json.put(JsonName.EBC, ebc.get());
        }
        final Maybe<String> beerColourDescription = entity
                .getBeerColourDescription();
        if (beerColourDescription.isPresent()) {
            json.put(JsonName.BEER_COLOUR_DESCRIPTION,
                     beerColourDescription.get());
        }
        final Maybe<String> beerClarityDescription = entity
                .getBeerClarityDescription();
        if (beerClarityDescription.isPresent()) {
            json.put(JsonName.CLARITY_DESCRIPTION,
                     beerClarityDescription.get());
        }
        final Maybe<String> foamColour = entity.getFoamColour();
        if (foamColour.isPresent()) {
            json.put(JsonName.FOAM_COLOUR, foamColour.get());
        }
        final Maybe<String> foamStructureDescription =
                entity.getFoamStructureDescription();
        if (foamStructureDescription.isPresent()) {
            json.put(JsonName.FOAM_STRUCTURE_DESCRIPTION,
                     foamStructureDescription.get());
        }
        final Maybe<Integer> foamStability = entity.getFoamStability();
        if (foamStability.isPresent()) {
            json.put(JsonName.FOAM_STABILITY, foamStability.get());
        }
    }

    @Nonnull
    @Override
    protected OpticalAppearance createEntityInstanceFromJson(
            @Nonnull final JSONObject json)
            throws JSONException {
        final OpticalAppearanceBuilder entityBuilder =
                OpticalAppearanceBuilder.getInstance();
        // Each key is read only if present, so a missing key leaves the builder default. The
        // org.json getters throw JSONException when the value cannot be converted, such as "ebc"
        // holding "dark". Values go through the builder setters, so an empty string or a 0 still
        // counts as unset.
        if (json.has(JsonName.BEER_COLOUR)) {
            entityBuilder.beerColour(json.getString(JsonName.BEER_COLOUR));
        }
        if (json.has(JsonName.EBC)) {
            entityBuilder.ebc(json.getInt(JsonName.EBC));
        }
        if (json.has(JsonName.BEER_COLOUR_DESCRIPTION)) {
            entityBuilder.beerColourDescription(
                    json.getString(JsonName.BEER_COLOUR_DESCRIPTION));
        }
        if (json.has(JsonName.CLARITY_DESCRIPTION)) {
            entityBuilder.beerClarityDescription(
                    json.getString(JsonName.CLARITY_DESCRIPTION));
        }
        if (json.has(JsonName.FOAM_COLOUR)) {
            entityBuilder.foamColour(json.getString(JsonName.FOAM_COLOUR));
        }
        if (json.has(JsonName.FOAM_STRUCTURE_DESCRIPTION)) {
            entityBuilder.foamStructureDescription(
                    json.getString(JsonName.FOAM_STRUCTURE_DESCRIPTION));
        }
        if (json.has(JsonName.FOAM_STABILITY)) {
            entityBuilder.foamStability(json.getInt(JsonName.FOAM_STABILITY));
        }
        return entityBuilder.build();
    }

    @Immutable
    private static final class JsonName {

        /**
         * These strings are the JSON key names used both for writing and reading; changing one
         * means JSON that uses the old key is no longer read for that value.
         */
        private static final String BEER_COLOUR = "beerColour";
        private static final String EBC = "ebc";
        private static final String BEER_COLOUR_DESCRIPTION =
                "beerColourDescription";
        private static final String CLARITY_DESCRIPTION =
                "clarityDescription";
        private static final String FOAM_COLOUR = "foamColour";
        private static final String FOAM_STRUCTURE_DESCRIPTION =
                "foamStructureDescription";
        private static final String FOAM_STABILITY = "foamStability";

        /**
         * Throws so this holder of key constants can never be instantiated, not even through
         * reflection.
         */
        private JsonName() {
            super();
            throw new AssertionError();
        }
    }
}
