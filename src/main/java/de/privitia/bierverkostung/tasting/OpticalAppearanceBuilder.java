/*
 * Collects optical tasting values (beer colour, EBC, colour and clarity descriptions, foam colour,
 * foam structure and foam stability) in a mutable builder and freezes them into an
 * ImmutableOpticalAppearance with build. Each setter ignores empty text or a 0 int, so a value set
 * earlier is kept. The immutable object reports unset values as empty Maybes and writes itself to
 * a Parcel, to ContentValues and to JSON. Its CREATOR reads a Parcel back through a fresh builder,
 * in the same order writeToParcel writes.
 */
package de.privitia.bierverkostung.tasting;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.privitia.bierverkostung.common.CommaDelimiterTrimmer;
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
 * Mutable builder for {@link OpticalAppearance} objects.
 *
 * @see OpticalAppearance
 */
@NotThreadSafe
final class OpticalAppearanceBuilder {

    /**
     * Returns a new instance of {@code OpticalAppearanceBuilder}.
     */
    @Nonnull
    public static OpticalAppearanceBuilder getInstance() {
        return new OpticalAppearanceBuilder();
    }

    /**
     * Text fields stay null until a setter gets non-empty text; the built object turns null into
     * an empty Maybe.
     */
    @Nullable
    private String beerColour = null;
    /**
     * 0 means "no EBC value", matching NULL_EBC in ImmutableOpticalAppearance, whose getEbc turns
     * 0 into an empty Maybe.
     */
    private int ebc = 0;
    @Nullable
    private String beerColourDescription = null;
    @Nullable
    private String clarityDescription = null;
    @Nullable
    private String foamColour = null;
    @Nullable
    private String foamStructureDescription = null;
    /**
     * 0 means "no foam stability". This matches NULL_FOAM_STABILITY in
     * ImmutableOpticalAppearance, which turns 0 into an empty Maybe.
     */
    private int foamStability = 0;

    private OpticalAppearanceBuilder() {
        super();
    }

    /**
     * Adds the given beer colour.
     */
    @Nonnull
    public OpticalAppearanceBuilder beerColour(@Nullable final CharSequence
                                                beerColour) {
        // Null or empty input is skipped, so once a colour is set it cannot be cleared by passing
        // empty text; only non-empty text replaces it, after passing through
        // CommaDelimiterTrimmer.trim.
        if (!TextUtils.isEmpty(beerColour)) {
            this.beerColour = CommaDelimiterTrimmer.trim(beerColour);
        }
        return this;
    }

    /**
     * Adds the given EBC value.
     */
    @Nonnull
    public OpticalAppearanceBuilder ebc(final CharSequence ebc) {
        // Empty text leaves ebc unchanged; other text goes to Integer.parseInt, which throws
        // NumberFormatException for text like "12a" or " 12", and a parsed 0 is skipped too, so
        // "0" keeps the earlier value.
        if (!TextUtils.isEmpty(ebc)) {
            final int ebcValue = Integer.parseInt(ebc.toString());
            if (ebcValue != 0) {
                this.ebc = ebcValue;
            }
        }
        return this;
    }

    /**
     * Adds the given EBC value.
     */
    @Nonnull
    public OpticalAppearanceBuilder ebc(final int ebc) {
        // Unlike the text overload, every int is stored, 0 included, so ebc(0) puts the value back
        // to the unset state that getEbc reports as empty; the Parcel creator calls this overload.
        this.ebc = ebc;
        return this;
    }

    /**
     * Adds the given beer colour description.
     */
    @Nonnull
    public OpticalAppearanceBuilder beerColourDescription(
            @Nullable final CharSequence colourDescription) {
        // Same rule as the other text setters: null or empty input keeps the current value.
        if (!TextUtils.isEmpty(colourDescription)) {
            this.beerColourDescription = CommaDelimiterTrimmer.trim(
                    colourDescription);
        }
        return this;
    }

    /**
     * Adds the given clarity description.
     */
    @Nonnull
    public OpticalAppearanceBuilder beerClarityDescription(
            @Nullable final CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            this.clarityDescription = CommaDelimiterTrimmer.trim(description);
        }
        return this;
    }

    /**
     * Adds the given foam colour.
     */
    @Nonnull
    public OpticalAppearanceBuilder foamColour(
            @Nullable final CharSequence foamColour) {
        if (!TextUtils.isEmpty(foamColour)) {
            this.foamColour = CommaDelimiterTrimmer.trim(foamColour);
        }
        return this;
    }

    /**
     * Adds the given foam structure description.
     */
    @Nonnull
    public OpticalAppearanceBuilder foamStructureDescription(
            @Nullable final CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            this.foamStructureDescription = CommaDelimiterTrimmer.trim(
                    description);
        }
        return this;
    }

    /**
     * Adds the given foam stability.
     */
    @Nonnull
    public OpticalAppearanceBuilder foamStability(final int stability) {
        // 0 is the unset marker, so it is skipped and an earlier stability stays in place.
        if (stability != 0) {
            this.foamStability = stability;
        }
        return this;
    }

    /**
     * Creates an {@link OpticalAppearance} object with the properties of the
     * {@link OpticalAppearanceBuilder} instance.
     */
    @Nonnull
    public OpticalAppearance build() {
        // The new object copies the field values as they are now, so later setter calls on this
        // builder do not change it, and build may be called again for another object.
        return new ImmutableOpticalAppearance(this);
    }

    /**
     * Fully immutable implementation of {@link OpticalAppearance}.
     *
     * @see OpticalAppearance
     */
    @Immutable
    static final class ImmutableOpticalAppearance
            implements OpticalAppearance {

        /**
         * Publicly visible {@link Parcelable.Creator} object.
         */
        public static final
        Parcelable.Creator<OpticalAppearance> CREATOR = new ImmutableOpticalAppearanceCreator();
        /**
         * '0' is reserved and is not used as real EBC value.
         */
        private static final byte NULL_EBC = 0x0;
        /**
         * '0' is reserved and is not used as real foamStability value.
         */
        private static final byte NULL_FOAM_STABILITY = 0x0;
        /**
         * Number of {@link ContentValues} of an optical appearance.
         */
        private static final byte MAX_CONTENT_VALUES = 7;
        /**
         * Copied once from the builder: strings are null when never set, and both ints are 0 when
         * never set.
         */
        private final String beerColour;
        private final int ebc;
        private final String beerColourDescription;
        private final String clarityDescription;
        private final String foamColour;
        private final String foamStructureDescription;
        private final int foamStability;

        /**
         * @param builder A configured {@link OpticalAppearanceBuilder} instance
         */
        private ImmutableOpticalAppearance(
                final OpticalAppearanceBuilder builder) {
            super();
            this.beerColour = builder.beerColour;
            this.ebc = builder.ebc;
            this.beerColourDescription = builder.beerColourDescription;
            this.clarityDescription = builder.clarityDescription;
            this.foamColour = builder.foamColour;
            this.foamStructureDescription = builder.foamStructureDescription;
            this.foamStability = builder.foamStability;
        }

        @Override
        @Nonnull
        public Maybe<String> getBeerColour() {
            return Maybe.ofNullable(beerColour);
        }

        @Override
        @Nonnull
        public Maybe<Integer> getEbc() {
            final Maybe<Integer> result;
            // The 0 marker becomes an empty Maybe: ebc 0 gives Maybe.empty(), ebc 25 gives
            // Maybe.of(25).
            if (ebc != NULL_EBC) {
                result = Maybe.of(ebc);
            } else {
                result = Maybe.empty();
            }
            return result;
        }

        @Override
        @Nonnull
        public Maybe<String> getBeerColourDescription() {
            return Maybe.ofNullable(beerColourDescription);
        }

        @Override
        @Nonnull
        public Maybe<String> getBeerClarityDescription() {
            return Maybe.ofNullable(clarityDescription);
        }

        @Override
        @Nonnull
        public Maybe<String> getFoamColour() {
            return Maybe.ofNullable(foamColour);
        }

        @Override
        @Nonnull
        public Maybe<String> getFoamStructureDescription() {
            return Maybe.ofNullable(foamStructureDescription);
        }

        @Override
        @Nonnull
        public Maybe<Integer> getFoamStability() {
            final Maybe<Integer> result;
            if (foamStability != NULL_FOAM_STABILITY) {
                result = Maybe.of(foamStability);
            } else {
                result = Maybe.empty();
            }
            return result;
        }

        @Override
        public boolean isEmpty() {
            // True only when every text field is null or empty and both ints hold the 0 marker; an
            // object built from an untouched builder is empty.
            return TextUtils.isEmpty(beerColour)
                   && ebc == NULL_EBC
                   && TextUtils.isEmpty(beerColourDescription)
                   && TextUtils.isEmpty(clarityDescription)
                   && TextUtils.isEmpty(foamColour)
                   && TextUtils.isEmpty(foamStructureDescription)
                   && foamStability == NULL_FOAM_STABILITY;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest,
                                  final int flags) {
            // The write order is a contract with
            // ImmutableOpticalAppearanceCreator.createFromParcel, which reads the same seven
            // values in the same order; reordering or adding a field here without the same change
            // there mixes up the values read back.
            ParcelWrapper.of(dest)
                    .wrap(beerColour)
                    .wrap(ebc)
                    .wrap(beerColourDescription)
                    .wrap(clarityDescription)
                    .wrap(foamColour)
                    .wrap(foamStructureDescription)
                    .wrap(foamStability);
        }

        @Override
        @Nonnull
        public ContentValues asContentValues() {
            // MAX_CONTENT_VALUES only sizes the map. Text columns are put only when non-empty,
            // while the EBC and foam stability columns are always put, with 0 for unset; an object
            // with only foamColour set gives three entries.
            final ContentValues result =
                    new ContentValues(MAX_CONTENT_VALUES);
            putIfNotNull(BierverkostungContract.TastingEntry.COLUMN_BEER_COLOUR, beerColour, result);
            result.put(BierverkostungContract.TastingEntry.COLUMN_COLOUR_EBC.toString(), ebc);
            putIfNotNull(BierverkostungContract.TastingEntry.COLUMN_BEER_COLOUR_DESCRIPTION,
                         beerColourDescription,
                         result);
            putIfNotNull(BierverkostungContract.TastingEntry.COLUMN_CLARITY_DESCRIPTION,
                         clarityDescription,
                         result);
            putIfNotNull(BierverkostungContract.TastingEntry.COLUMN_FOAM_COLOUR, foamColour, result);
            putIfNotNull(BierverkostungContract.TastingEntry.COLUMN_FOAM_STRUCTURE,
                         foamStructureDescription,
                         result);
            result.put(BierverkostungContract.TastingEntry.COLUMN_FOAM_STABILITY.toString(), foamStability);
            return result;
        }

        private static void putIfNotNull(final CharSequence key,
                                         final String value,
                                         final ContentValues result) {
            // TextUtils.isEmpty is true for both null and "", so the column is left out instead of
            // being stored as null or empty text.
            if (!TextUtils.isEmpty(value)) {
                result.put(key.toString(), value);
            }
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = false;
            // Equal only for the exact same class with equal values in all seven fields; hashCode
            // uses the same seven fields, so equal objects hash alike.
            if (this == o) {
                result = true;
            } else if (!(o == null || getClass() != o.getClass())) {
                final ImmutableOpticalAppearance that =
                        (ImmutableOpticalAppearance) o;
                result = !(!ObjectUtil.areEqual(beerColour, that.beerColour)
                           || ebc != that.ebc
                           || !ObjectUtil.areEqual(beerColourDescription,
                                        that.beerColourDescription)
                           || !ObjectUtil.areEqual(clarityDescription,
                                        that.clarityDescription)
                           || !ObjectUtil.areEqual(foamColour, that.foamColour)
                           || !ObjectUtil.areEqual(foamStructureDescription,
                                        that.foamStructureDescription)
                           || foamStability != that.foamStability);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return ObjectUtil.hashCode(beerColour,
                                       ebc,
                                       beerColourDescription,
                                       clarityDescription,
                                       foamColour,
                                       foamStructureDescription,
                                       foamStability);
        }

        @Override
        @Nonnull
        public JSONObject toJson() {
            // A new converter is made on each call; as that converter only writes present Maybes,
            // unset values have no key in the JSON.
            return OpticalAppearanceJsonConverter.getInstance()
                                                 .toJson(this);
        }
    }

    /**
     * {@link Parcelable.Creator} for {@link ImmutableOpticalAppearance}.
     */
    @Immutable
    private static final class ImmutableOpticalAppearanceCreator
            implements Parcelable.Creator<OpticalAppearance> {

        @Override
        public OpticalAppearance createFromParcel(final Parcel source) {
            // Reads in writeToParcel's order and passes each value through the builder setters, so
            // a null or empty string read back stays null and a 0 stays unset.
            final ParcelUnwrapper unwrapper =
                    ParcelUnwrapper.of(source);
            return OpticalAppearanceBuilder.getInstance()
                                           .beerColour(unwrapper.unwrapString())
                                           .ebc(unwrapper.unwrapInt())
                                           .beerColourDescription(unwrapper
                                                                          .unwrapString())
                                           .beerClarityDescription(unwrapper
                                                                           .unwrapString())
                                           .foamColour(unwrapper.unwrapString())
                                           .foamStructureDescription(unwrapper
                                                                             .unwrapString())
                                           .foamStability(unwrapper.unwrapInt())
                                           .build();
        }

        @Override
        public OpticalAppearance[] newArray(final int size) {
            return new OpticalAppearance[size];
        }
    }
}
