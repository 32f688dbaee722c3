/*
 * Writes a tasting's own fields into a JSONObject and builds a tasting back from one, as the two
 * hooks DataEntityJsonConverter calls; ID and revision reach the builder already parsed as
 * EntityCommonData. Optical appearance, scent and taste go through their own toJson methods and
 * JSON converters, the beer through toJson and BeerFactory. Both directions use the keys in
 * JsonName, so a key changed there changes what is written and what is read alike.
 */
package de.privitia.bierverkostung.tasting;

import de.privitia.bierverkostung.beer.BeerFactory;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.exchange.DataEntityJsonConverter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a tasting to and from JSON. The JSON of a tasting contains the JSON of its beer, so a
 * tasting can be imported into a database that does not know the beer yet. Absent optional values
 * produce no key.
 */
@AllNonnull
@Immutable
final class TastingJsonConverter extends DataEntityJsonConverter<Tasting> {

    /**
     * The converter holds no state, so each getInstance call can return a fresh one.
     */
    private TastingJsonConverter() {
        super();
    }

    public static TastingJsonConverter getInstance() {
        return new TastingJsonConverter();
    }

    @Override
    protected void putEntityValuesTo(final JSONObject json, final Tasting tasting)
            throws JSONException {
        json.put(JsonName.DATE, tasting.getDate());
        json.putOpt(JsonName.LOCATION, tasting.getLocation().orElse(null));
        // The beer is nested as a whole JSON object, which BeerFactory.newBeer reads back on
        // import.
        json.put(JsonName.BEER, tasting.getBeer().toJson());
        json.put(JsonName.OPTICAL_APPEARANCE, tasting.getOpticalAppearance().toJson());
        json.put(JsonName.SCENT, tasting.getScent().toJson());
        json.put(JsonName.TASTE, tasting.getTaste().toJson());
        json.putOpt(JsonName.FOOD_RECOMMENDATION, tasting.getFoodRecommendation().orElse(null));
        json.putOpt(JsonName.TOTAL_IMPRESSION_DESCRIPTION,
                    tasting.getTotalImpressionDescription().orElse(null));
        // Written even when it is 0, because reading uses getInt, which needs the key.
        json.put(JsonName.TOTAL_IMPRESSION_RATING, tasting.getTotalImpressionRating());
    }

    /**
     * optString gives an empty string for a missing key, so the builder receives "" rather than
     * null for location, food recommendation and impression description.
     */
    @Override
    protected Tasting createEntityInstanceFromJson(final JSONObject json,
                                                   final EntityCommonData commonData)
            throws JSONException {
        // Date, beer, the three parts and the rating are mandatory: get* throws JSONException when
        // one is missing.
        return TastingBuilder.newInstance(json.getString(JsonName.DATE),
                                          BeerFactory.newBeer(json.getJSONObject(JsonName.BEER)))
                .id(commonData.getId())
                .revision(commonData.getRevision())
                .location(json.optString(JsonName.LOCATION))
                .opticalAppearance(OpticalAppearanceJsonConverter.getInstance()
                                           .fromJson(json.getJSONObject(JsonName.OPTICAL_APPEARANCE)))
                .scent(ScentJsonConverter.getInstance().fromJson(json.getJSONObject(JsonName.SCENT)))
                .taste(TasteJsonConverter.getInstance().fromJson(json.getJSONObject(JsonName.TASTE)))
                .foodRecommendation(json.optString(JsonName.FOOD_RECOMMENDATION))
                .totalImpressionDescription(json.optString(JsonName.TOTAL_IMPRESSION_DESCRIPTION))
                .totalImpressionRating(json.getInt(JsonName.TOTAL_IMPRESSION_RATING))
                .build();
    }

    /**
     * A key renamed here is no longer found in JSON written under the old name; for the mandatory
     * keys the get* call then throws.
     */
    @Immutable
    private static final class JsonName {

        private static final String DATE = "date";
        private static final String LOCATION = "location";
        private static final String BEER = "beer";
        private static final String OPTICAL_APPEARANCE = "opticalAppearance";
        private static final String SCENT = "scent";
        private static final String TASTE = "taste";
        private static final String FOOD_RECOMMENDATION = "foodRecommendation";
        private static final String TOTAL_IMPRESSION_DESCRIPTION = "totalImpressionDescription";
        private static final String TOTAL_IMPRESSION_RATING = "totalImpressionRating";

        private JsonName() {
            // Throwing keeps the holder from being instantiated even through reflection.
            throw new AssertionError();
        }
    }
}
