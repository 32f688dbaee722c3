package de.privitia.bierverkostung.tasting;

import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

/**
 * The tasting of a beer on a particular date.
 */
@AllNonnull
interface Tasting extends DataEntity, Jsonable {

    /**
     * @return the date of this tasting as short ISO string, e.g. "2018-03-25".
     */
    String getDate();

    Maybe<String> getLocation();

    Beer getBeer();

    OpticalAppearance getOpticalAppearance();

    Scent getScent();

    Taste getTaste();

    Maybe<String> getFoodRecommendation();

    Maybe<String> getTotalImpressionDescription();

    int getTotalImpressionRating();
}
