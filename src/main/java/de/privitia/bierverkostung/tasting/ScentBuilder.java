/*
 * Collects the six scent components (fruit, flower, vegetal, spicy, warmth minted, biological) in
 * a mutable builder, and build freezes them into an ImmutableScent. Every component starts as an
 * empty TastingComponent, and setters skip null, so a component can be replaced but not removed.
 * ImmutableScent writes the six components to a Parcel, to ContentValues as a description and
 * rating column per component, and to JSON through ScentJsonConverter. Its CREATOR reads the
 * Parcel back in the order writeToParcel writes and assigns the builder fields directly.
 */
package de.privitia.bierverkostung.tasting;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.ParcelUnwrapper;
import de.privitia.bierverkostung.data.ParcelWrapper;
import de.privitia.java.util.Maybe;
import de.privitia.java.util.ObjectUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONObject;

/**
 * Mutable builder for {@link Scent} objects.
 *
 * @see Scent
 */
@NotThreadSafe
final class ScentBuilder {

    /**
     * Returns a new instance of {@code ScentBuilder}.
     */
    @Nonnull
    public static ScentBuilder getInstance() {
        return new ScentBuilder();
    }

    /**
     * Starting each component as an empty TastingComponent means a built Scent has a component for
     * each kind even when its setter was never called.
     */
    private TastingComponent fruit = ImmutableTastingComponent.empty();
    private TastingComponent flower = ImmutableTastingComponent.empty();
    private TastingComponent vegetal = ImmutableTastingComponent.empty();
    private TastingComponent spicy = ImmutableTastingComponent.empty();
    private TastingComponent warmthMinted = ImmutableTastingComponent.empty();
    private TastingComponent biological = ImmutableTastingComponent.empty();

    private ScentBuilder() {
        super();
    }

    /**
     * Sets the given component; {@code null} leaves the current one unchanged.
     */
    public ScentBuilder fruit(@Nullable final TastingComponent fruit) {
        // Since null is skipped, passing an empty component is the way to reset one to unset.
        if (fruit != null) {
            this.fruit = fruit;
        }
        return this;
    }

    /**
     * Sets the given component; {@code null} leaves the current one unchanged.
     */
    public ScentBuilder flower(@Nullable final TastingComponent flower) {
        if (flower != null) {
            this.flower = flower;
        }
        return this;
    }

    /**
     * Sets the given component; {@code null} leaves the current one unchanged.
     */
    public ScentBuilder vegetal(@Nullable final TastingComponent vegetal) {
        if (vegetal != null) {
            this.vegetal = vegetal;
        }
        return this;
    }

    /**
     * Sets the given component; {@code null} leaves the current one unchanged.
     */
    public ScentBuilder spicy(@Nullable final TastingComponent spicy) {
        if (spicy != null) {
            this.spicy = spicy;
        }
        return this;
    }

    /**
     * Sets the given component; {@code null} leaves the current one unchanged.
     */
    public ScentBuilder warmthMinted(@Nullable final TastingComponent warmthMinted) {
        if (warmthMinted != null) {
            this.warmthMinted = warmthMinted;
        }
        return this;
    }

    /**
     * Sets the given component; {@code null} leaves the current one unchanged.
     */
    public ScentBuilder biological(@Nullable final TastingComponent biological) {
        if (biological != null) {
            this.biological = biological;
        }
        return this;
    }

    /**
     * Creates an {@link Scent} object with the properties of the {@link
     * ScentBuilder} instance.
     */
    @Nonnull
    public Scent build() {
        // The new object takes the component references held now; later setter calls on this
        // builder do not change it.
        return new ImmutableScent(this);
    }

    /**
     * Fully immutable implementation of {@link Scent}.
     *
     * @see Scent
     */
    @Immutable
    static final class ImmutableScent implements Scent {

        public static final Parcelable.Creator<Scent> CREATOR =
                new ImmutableScentCreator();
        /**
         * Only the initial capacity of the ContentValues map in asContentValues.
         */
        private static final byte MAX_CONTENT_VALUES = 13;

        /**
         * See {@link #getFruitComponent}.
         */
        private final TastingComponent fruit;
        /**
         * See {@link #getFlowerComponent}.
         */
        private final TastingComponent flower;
        /**
         * See {@link #getVegetalComponent}.
         */
        private final TastingComponent vegetal;
        /**
         * See {@link #getSpicyComponent}.
         */
        private final TastingComponent spicy;
        /**
         * See {@link #getWarmthMintedComponent}.
         */
        private final TastingComponent warmthMinted;
        /**
         * See {@link #getBiologicalComponent}.
         */
        private final TastingComponent biological;

        /**
         * @param builder A configured {@link ScentBuilder} instance.
         */
        private ImmutableScent(final ScentBuilder builder) {
            super();
            // Plain reference assignment: the components are shared with the builder, not copied.
            fruit = builder.fruit;
            flower = builder.flower;
            vegetal = builder.vegetal;
            spicy = builder.spicy;
            warmthMinted = builder.warmthMinted;
            biological = builder.biological;
        }

        @Override
        @Nonnull
        public TastingComponent getFruitComponent() {
            return fruit;
        }

        @Override
        @Nonnull
        public TastingComponent getFlowerComponent() {
            return flower;
        }

        @Override
        @Nonnull
        public TastingComponent getVegetalComponent() {
            return vegetal;
        }

        @Override
        @Nonnull
        public TastingComponent getSpicyComponent() {
            return spicy;
        }

        @Override
        @Nonnull
        public TastingComponent getWarmthMintedComponent() {
            return warmthMinted;
        }

        @Override
        @Nonnull
        public TastingComponent getBiologicalComponent() {
            return biological;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when each of the six components reports itself empty.
            return fruit.isEmpty()
                   && flower.isEmpty()
                   && vegetal.isEmpty()
                   && spicy.isEmpty()
                   && warmthMinted.isEmpty()
                   && biological.isEmpty();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest,
                                  final int flags) {
            // The write order is a contract with ImmutableScentCreator.createFromParcel, which
            // reads six parcelables in this same order; changing one side alone puts components
            // into the wrong fields.
            ParcelWrapper.of(dest)
                    .wrap(fruit)
                    .wrap(flower)
                    .wrap(vegetal)
                    .wrap(spicy)
                    .wrap(warmthMinted)
                    .wrap(biological);
        }

        @Nonnull
        @Override
        public ContentValues asContentValues() {
            // Each component gives a rating column every time and a description column only when
            // present: a scent where only fruit has rating 3 and no description still gives six
            // rating entries (fruit 3, the rest 0) and no description entries.
            final ContentValues result = new ContentValues(MAX_CONTENT_VALUES);
            putDescriptionIfSet(BierverkostungContract.TastingEntry.COLUMN_FRUIT_DESCRIPTION, fruit, result);
            putRating(BierverkostungContract.TastingEntry.COLUMN_FRUIT_RATING, fruit, result);
            putDescriptionIfSet(BierverkostungContract.TastingEntry.COLUMN_FLOWER_DESCRIPTION, flower, result);
            putRating(BierverkostungContract.TastingEntry.COLUMN_FLOWER_RATING, flower, result);
            putDescriptionIfSet(BierverkostungContract.TastingEntry.COLUMN_VEGETAL_DESCRIPTION, vegetal, result);
            putRating(BierverkostungContract.TastingEntry.COLUMN_VEGETAL_RATING, vegetal, result);
            putDescriptionIfSet(BierverkostungContract.TastingEntry.COLUMN_SPICY_DESCRIPTION, spicy, result);
            putRating(BierverkostungContract.TastingEntry.COLUMN_SPICY_RATING, spicy, result);
            putDescriptionIfSet(BierverkostungContract.TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION, warmthMinted,
                                result);
            putRating(BierverkostungContract.TastingEntry.COLUMN_WARMTH_MINTED_RATING, warmthMinted, result);
            putDescriptionIfSet(BierverkostungContract.TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION, biological,
                                result);
            putRating(BierverkostungContract.TastingEntry.COLUMN_BIOLOGICAL_RATING, biological, result);
            return result;
        }

        /**
         * Puts the description of the given {@link TastingComponent} to the
         * given {@link ContentValues} instance if it is present.
         */
        private static void putDescriptionIfSet(
                final CharSequence columnName,
                final TastingComponent component,
                final ContentValues result) {
            final Maybe<String> description = component.getDescription();
            if (description.isPresent()) {
                result.put(columnName.toString(), description.get());
            }
        }

        /**
         * Puts the rating of the given {@link TastingComponent} into the given
         * {@link ContentValues} instance. If the component does not contain a
         * rating, <code>0</code> is put as default value.
         */
        private static void putRating(
                final CharSequence columnName,
                final TastingComponent component,
                final ContentValues result) {
            // A missing rating is stored as 0, so an unrated component and a rating of 0 look the
            // same in the stored row.
            result.put(columnName.toString(),
                       component.getRating().orElse(0));
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = false;
            // Equal only for the exact same class with all six components equal; hashCode combines
            // the same six, so equal objects hash alike.
            if (this == o) {
                result = true;
            } else if (!(o == null || getClass() != o.getClass())) {
                final ImmutableScent that = (ImmutableScent) o;
                result = !(!ObjectUtil.areEqual(fruit, that.fruit)
                           || !ObjectUtil.areEqual(flower, that.flower)
                           || !ObjectUtil.areEqual(vegetal, that.vegetal)
                           || !ObjectUtil.areEqual(spicy, that.spicy)
                           || !ObjectUtil.areEqual(warmthMinted, that.warmthMinted)
                           || !ObjectUtil.areEqual(biological, that.biological));
            }
            return result;
        }

        @Override
        public int hashCode() {
            return ObjectUtil.hashCode(fruit,
                                       flower,
                                       vegetal,
                                       spicy,
                                       warmthMinted,
                                       biological);
        }

        @Override
        public String toString() {
            // Produces text like "ImmutableScent {fruit=..., flower=..., ...}", with each
            // component shown through its own toString.
            return new StringBuilder(getClass().getSimpleName())
                    .append(" {fruit=")
                    .append(fruit).append(", flower=")
                    .append(flower)
                    .append(", vegetal=")
                    .append(vegetal)
                    .append(", spicy=")
                    .append(spicy)
                    .append(", warmthMinted=")
                    .append(warmthMinted)
                    .append(", biological=")
                    .append(biological)
                    .append('}')
                    .toString();
        }

        @Override
        @Nonnull
        public JSONObject toJson() {
            // A new converter is made on each call; it writes all six components, empty ones
            // included.
            return ScentJsonConverter.getInstance()
                                     .toJson(this);
        }
    }

    /**
     * {@link Parcelable.Creator} for {@link ImmutableScent}.
     */
    @Immutable
    private static final class ImmutableScentCreator
            implements Parcelable.Creator<Scent> {

        @Override
        public Scent createFromParcel(final Parcel source) {
            final ParcelUnwrapper unwrapper =
                    ParcelUnwrapper.of(source);
            // As a nested class of ScentBuilder, the creator can assign the private fields
            // directly instead of going through the setters. The read order must match
            // writeToParcel, and each cast throws ClassCastException if the parcel holds another
            // type at that position.
            final ScentBuilder builder = ScentBuilder.getInstance();
            builder.fruit = (TastingComponent) unwrapper.unwrapParcelable();
            builder.flower = (TastingComponent) unwrapper.unwrapParcelable();
            builder.vegetal = (TastingComponent) unwrapper.unwrapParcelable();
            builder.spicy = (TastingComponent) unwrapper.unwrapParcelable();
            builder.warmthMinted = (TastingComponent) unwrapper.unwrapParcelable();
            builder.biological = (TastingComponent) unwrapper.unwrapParcelable();
            return builder.build();
        }

        @Override
        public Scent[] newArray(final int size) {
            return new Scent[size];
        }
    }
}
