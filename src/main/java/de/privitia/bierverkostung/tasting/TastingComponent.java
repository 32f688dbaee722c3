package de.privitia.bierverkostung.tasting;

import android.os.Parcelable;

import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;

/**
 * One component of a tasting, e.g. the fruit scent or the aftertaste: a textual description and a
 * rating, each of which may be absent.
 */
interface TastingComponent extends Parcelable, Jsonable {

    @Nonnull
    Maybe<String> getDescription();

    /**
     * @return the rating; a rating of 0 is reported as absent.
     */
    @Nonnull
    Maybe<Integer> getRating();

    /**
     * @return {@code true} if neither a description nor a rating is present.
     */
    boolean isEmpty();
}
