/*
 * Maps a Scent to and from a JSONObject that holds one nested JSON object per component under six
 * fixed keys, as the entity hooks of JsonConverter. Writing asks each component for its own JSON,
 * so even empty components get a key. Reading needs all six keys, converts each nested object with
 * TastingComponentJsonConverter and passes the results to a fresh ScentBuilder.
 */
package de.privitia.bierverkostung.tasting;

import de.privitia.bierverkostung.exchange.JsonConverter;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
final class ScentJsonConverter extends JsonConverter<Scent> {

    private ScentJsonConverter() {
        super();
    }

    public static ScentJsonConverter getInstance() {
        return new ScentJsonConverter();
    }

    @Override
    protected void putAllValuesTo(@Nonnull final JSONObject json,
                                  @Nonnull final Scent entity)
            throws JSONException {
        // All six keys are written every time, with empty components as their own JSON, which
        // keeps the format readable by createEntityInstanceFromJson, since it needs every key.
        json.put(JsonName.FRUIT, entity.getFruitComponent().toJson());
        json.put(JsonName.FLOWER, entity.getFlowerComponent().toJson());
        json.put(JsonName.VEGETAL, entity.getVegetalComponent().toJson());
        json.put(JsonName.SPICY, entity.getSpicyComponent().toJson());
        json.put(JsonName.WARMTH_MINTED,
                 entity.getWarmthMintedComponent().toJson());
        json.put(JsonName.BIOLOGICAL, entity.getBiologicalComponent().toJson());
    }

    @Nonnull
    @Override
    protected Scent createEntityInstanceFromJson(
            @Nonnull final JSONObject json)
            throws JSONException {
        // The components are read in key order, and any missing or malformed key aborts the whole
        // read with JSONException, so no partly built Scent is returned.
        return ScentBuilder.getInstance()
                           .fruit(getTastingComponent(json, JsonName.FRUIT))
                           .flower(getTastingComponent(json, JsonName.FLOWER))
                           .vegetal(getTastingComponent(json, JsonName.VEGETAL))
                           .spicy(getTastingComponent(json, JsonName.SPICY))
                           .warmthMinted(
                                   getTastingComponent(json,
                                                       JsonName.WARMTH_MINTED))
                           .biological(
                                   getTastingComponent(json,
                                                       JsonName.BIOLOGICAL))
                           .build();
    }

    private static TastingComponent getTastingComponent(
            final JSONObject json,
            final String componentName)
            throws JSONException {
        // org.json's getJSONObject throws JSONException when the key is absent or its value is not
        // a JSON object, so every component key is required.
        return TastingComponentJsonConverter.getInstance()
                                            .fromJson(json.getJSONObject(
                                                    componentName));
    }

    @Immutable
    private static final class JsonName {

        private static final String FRUIT = "fruit";
        private static final String FLOWER = "flower";
        private static final String VEGETAL = "vegetal";
        private static final String SPICY = "spicy";
        private static final String WARMTH_MINTED = "warmthMinted";
        private static final String BIOLOGICAL = "biological";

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
