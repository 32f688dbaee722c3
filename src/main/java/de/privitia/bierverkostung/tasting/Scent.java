package de.privitia.bierverkostung.tasting;

import android.os.Parcelable;

import de.privitia.bierverkostung.data.ContentValuesRepresentable;
import de.privitia.bierverkostung.exchange.Jsonable;

import javax.annotation.Nonnull;

/**
 * The scent of a beer, made up of several olfactoric components.
 */
interface Scent extends ContentValuesRepresentable,
                        Parcelable,
                        Jsonable {

    /**
     * @return the fruit component (rating and/or textual description) wrapped
     * in {@link TastingComponent}; may be empty.
     */
    @Nonnull
    TastingComponent getFruitComponent();

    /**
     * @return the flower component (rating and/or textual description) wrapped
     * in {@link TastingComponent}; may be empty.
     */
    @Nonnull
    TastingComponent getFlowerComponent();

    /**
     * @return the vegetal component (rating and/or textual description)
     * wrapped in {@link TastingComponent}; may be empty.
     */
    @Nonnull
    TastingComponent getVegetalComponent();

    /**
     * @return the spicy component (rating and/or textual description) wrapped
     * in {@link TastingComponent}; may be empty.
     */
    @Nonnull
    TastingComponent getSpicyComponent();

    /**
     * @return the warmth minted component (rating and/or textual description)
     * wrapped in {@link TastingComponent}; may be empty.
     */
    @Nonnull
    TastingComponent getWarmthMintedComponent();

    /**
     * @return the biological component (rating and/or textual description)
     * wrapped in {@link TastingComponent}; may be empty.
     */
    @Nonnull
    TastingComponent getBiologicalComponent();

    /**
     * @return {@code true} if all {@link TastingComponent}s of this
     * {@link Scent} are empty.
     */
    boolean isEmpty();
}
