package de.privitia.bierverkostung.tasting;

import android.os.Parcelable;

import de.privitia.bierverkostung.data.ContentValuesRepresentable;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;

/**
 * The optical appearance of a beer: its colour, clarity and foam.
 */
interface OpticalAppearance extends ContentValuesRepresentable,
                                    Parcelable,
                                    Jsonable {

    @Nonnull
    Maybe<String> getBeerColour();

    /**
     * @return the colour on the EBC scale; 0 is reported as absent.
     */
    @Nonnull
    Maybe<Integer> getEbc();

    @Nonnull
    Maybe<String> getBeerColourDescription();

    @Nonnull
    Maybe<String> getBeerClarityDescription();

    @Nonnull
    Maybe<String> getFoamColour();

    @Nonnull
    Maybe<String> getFoamStructureDescription();

    /**
     * @return the foam stability rating; 0 is reported as absent.
     */
    @Nonnull
    Maybe<Integer> getFoamStability();

    /**
     * @return {@code true} if no property of this optical appearance is present.
     */
    boolean isEmpty();
}
