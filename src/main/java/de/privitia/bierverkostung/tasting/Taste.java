package de.privitia.bierverkostung.tasting;

import android.os.Parcelable;

import de.privitia.bierverkostung.data.ContentValuesRepresentable;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;

/**
 * The taste of a beer. Ratings of 0 are reported as absent.
 */
interface Taste extends ContentValuesRepresentable,
                        Parcelable,
                        Jsonable {

    @Nonnull
    Maybe<Integer> getBitternessRating();

    @Nonnull
    Maybe<Integer> getSweetnessRating();

    @Nonnull
    Maybe<Integer> getAcidityRating();

    @Nonnull
    Maybe<String> getMouthfeelDescription();

    @Nonnull
    Maybe<Integer> getFullBodiedRating();

    @Nonnull
    Maybe<String> getBodyDescription();

    /**
     * @return the aftertaste (rating and/or textual description); may be empty.
     */
    @Nonnull
    TastingComponent getAftertaste();
}
