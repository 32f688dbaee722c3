/*
 * Collects the fields of a taste through chained setters and freezes them into an ImmutableTaste,
 * which copies every field in its constructor. The same builder is used on the way back in:
 * ImmutableTasteCreator replays parcelled values through the setters, and TasteJsonConverter does
 * the same for JSON. So the setters' rules on empty text and a null aftertaste apply whatever the
 * source. ImmutableTaste exposes its stored form as Maybe values, ContentValues, a Parcel and
 * JSON.
 */
package de.privitia.bierverkostung.tasting;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.privitia.bierverkostung.common.CommaDelimiterTrimmer;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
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
 * Mutable builder for {@link Taste} objects. A rating of 0 means "no rating"; empty text and a
 * {@code null} aftertaste are ignored.
 *
 * @see Taste
 */
@NotThreadSafe
final class TasteBuilder {

    /**
     * Ratings are stored as given, without a range check; only 0 later reads as absent.
     */
    private int bitternessRating = 0;
    private int sweetnessRating = 0;
    private int acidityRating = 0;
    @Nullable
    private String mouthfeelDescription = null;
    private int fullBodiedRating = 0;
    @Nullable
    private String bodyDescription = null;
    /**
     * Starts as the empty component, and the setter rejects null, so a built taste's aftertaste is
     * never null.
     */
    private TastingComponent aftertaste = ImmutableTastingComponent.empty();

    private TasteBuilder() {
        super();
    }

    @Nonnull
    public static TasteBuilder getInstance() {
        // Each call returns a new, independent builder.
        return new TasteBuilder();
    }

    @Nonnull
    public TasteBuilder bitternessRating(final int rating) {
        bitternessRating = rating;
        return this;
    }

    @Nonnull
    public TasteBuilder sweetnessRating(final int rating) {
        sweetnessRating = rating;
        return this;
    }

    @Nonnull
    public TasteBuilder acidityRating(final int rating) {
        acidityRating = rating;
        return this;
    }

    @Nonnull
    public TasteBuilder mouthfeelDescription(@Nullable final CharSequence description) {
        // Null or empty input leaves any earlier description in place, so a builder cannot clear a
        // description once it is set.
        if (!TextUtils.isEmpty(description)) {
            mouthfeelDescription = CommaDelimiterTrimmer.trim(description);
        }
        return this;
    }

    @Nonnull
    public TasteBuilder fullBodiedRating(final int rating) {
        fullBodiedRating = rating;
        return this;
    }

    @Nonnull
    public TasteBuilder bodyDescription(@Nullable final CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            bodyDescription = CommaDelimiterTrimmer.trim(description);
        }
        return this;
    }

    @Nonnull
    public TasteBuilder aftertaste(@Nullable final TastingComponent aftertaste) {
        // A null argument keeps the current aftertaste, which is the empty component by default.
        if (null != aftertaste) {
            this.aftertaste = aftertaste;
        }
        return this;
    }

    @Nonnull
    public Taste build() {
        // The fields are copied, so later calls on this builder do not change a taste that was
        // already built.
        return new ImmutableTaste(this);
    }

    /**
     * Fully immutable implementation of {@link Taste}.
     */
    @Immutable
    static final class ImmutableTaste implements Taste {

        /**
         * Android looks up this public static field by name to rebuild parcelled instances.
         */
        public static final Parcelable.Creator<Taste> CREATOR = new ImmutableTasteCreator();

        private final int bitternessRating;
        private final int sweetnessRating;
        private final int acidityRating;
        @Nullable
        private final String mouthfeelDescription;
        private final int fullBodiedRating;
        @Nullable
        private final String bodyDescription;
        private final TastingComponent aftertaste;

        private ImmutableTaste(final TasteBuilder builder) {
            super();
            bitternessRating = builder.bitternessRating;
            sweetnessRating = builder.sweetnessRating;
            acidityRating = builder.acidityRating;
            mouthfeelDescription = builder.mouthfeelDescription;
            fullBodiedRating = builder.fullBodiedRating;
            bodyDescription = builder.bodyDescription;
            aftertaste = builder.aftertaste;
        }

        /**
         * For example, 0 gives an empty Maybe and 4 gives a Maybe holding 4; a negative rating
         * also counts as present.
         */
        private static Maybe<Integer> ratingOrEmpty(final int rating) {
            return (0 != rating) ? Maybe.of(rating) : Maybe.empty();
        }

        @Override
        @Nonnull
        public Maybe<Integer> getBitternessRating() {
            return ratingOrEmpty(bitternessRating);
        }

        @Override
        @Nonnull
        public Maybe<Integer> getSweetnessRating() {
            return ratingOrEmpty(sweetnessRating);
        }

        @Override
        @Nonnull
        public Maybe<Integer> getAcidityRating() {
            return ratingOrEmpty(acidityRating);
        }

        @Override
        @Nonnull
        public Maybe<String> getMouthfeelDescription() {
            // A null description comes back as an empty Maybe.
            return Maybe.ofNullable(mouthfeelDescription);
        }

        @Override
        @Nonnull
        public Maybe<Integer> getFullBodiedRating() {
            return ratingOrEmpty(fullBodiedRating);
        }

        @Override
        @Nonnull
        public Maybe<String> getBodyDescription() {
            return Maybe.ofNullable(bodyDescription);
        }

        @Override
        @Nonnull
        public TastingComponent getAftertaste() {
            return aftertaste;
        }

        /**
         * Ratings are always written, 0 for absent. Absent descriptions are put as NULL, so an
         * update also clears them.
         */
        @Override
        @Nonnull
        public ContentValues asContentValues() {
            final ContentValues result = new ContentValues();
            result.put(TastingEntry.COLUMN_BITTERNESS_RATING.toString(), bitternessRating);
            result.put(TastingEntry.COLUMN_SWEETNESS_RATING.toString(), sweetnessRating);
            result.put(TastingEntry.COLUMN_ACIDITY_RATING.toString(), acidityRating);
            result.put(TastingEntry.COLUMN_MOUTHFEEL_DESCRIPTION.toString(), mouthfeelDescription);
            result.put(TastingEntry.COLUMN_FULL_BODIED_RATING.toString(), fullBodiedRating);
            result.put(TastingEntry.COLUMN_BODY_DESCRIPTION.toString(), bodyDescription);
            // The aftertaste is split into two columns: an absent description is stored as NULL
            // and an absent rating as 0, the same encoding the other ratings use.
            result.put(TastingEntry.COLUMN_AFTERTASTE_DESCRIPTION.toString(),
                       aftertaste.getDescription().orElse(null));
            result.put(TastingEntry.COLUMN_AFTERTASTE_RATING.toString(),
                       aftertaste.getRating().orElse(0));
            return result;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special contents to report.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // ImmutableTasteCreator reads in exactly this order.
            ParcelWrapper.of(dest)
                    .wrap(bitternessRating)
                    .wrap(sweetnessRating)
                    .wrap(acidityRating)
                    .wrap(mouthfeelDescription)
                    .wrap(fullBodiedRating)
                    .wrap(bodyDescription)
                    .wrap(aftertaste);
        }

        @Override
        @Nonnull
        public JSONObject toJson() {
            // A new converter is created for each call; it holds no state.
            return TasteJsonConverter.getInstance()
                                     .toJson(this);
        }

        @Override
        public boolean equals(final Object o) {
            // Comparing exact classes keeps equality symmetric. Every field takes part, the same
            // set that hashCode uses, so equal tastes hash alike.
            boolean result = false;
            if (this == o) {
                result = true;
            } else if (!(o == null || getClass() != o.getClass())) {
                final ImmutableTaste that = (ImmutableTaste) o;
                result = bitternessRating == that.bitternessRating
                         && sweetnessRating == that.sweetnessRating
                         && acidityRating == that.acidityRating
                         && ObjectUtil.areEqual(mouthfeelDescription, that.mouthfeelDescription)
                         && fullBodiedRating == that.fullBodiedRating
                         && ObjectUtil.areEqual(bodyDescription, that.bodyDescription)
                         && ObjectUtil.areEqual(aftertaste, that.aftertaste);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return ObjectUtil.hashCode(bitternessRating,
                                       sweetnessRating,
                                       acidityRating,
                                       mouthfeelDescription,
                                       fullBodiedRating,
                                       bodyDescription,
                                       aftertaste);
        }

        @Override
        public String toString() {
            // Ratings are printed raw, so an absent rating shows as 0.
            return getClass().getSimpleName()
                   + " {bitterness=" + bitternessRating
                   + ", sweetness=" + sweetnessRating
                   + ", acidity=" + acidityRating
                   + ", mouthfeel=" + mouthfeelDescription
                   + ", fullBodied=" + fullBodiedRating
                   + ", body=" + bodyDescription
                   + ", aftertaste=" + aftertaste
                   + '}';
        }
    }

    /**
     * {@link Parcelable.Creator} for {@link ImmutableTaste}.
     */
    @Immutable
    private static final class ImmutableTasteCreator implements Parcelable.Creator<Taste> {

        @Override
        public Taste createFromParcel(final Parcel source) {
            // The reads must match the write order in writeToParcel one for one. The values pass
            // through the setters again, so descriptions are trimmed once more and empty strings
            // are dropped. The aftertaste cast requires a TastingComponent to have been parcelled.
            final ParcelUnwrapper unwrapper = ParcelUnwrapper.of(source);
            return getInstance()
                    .bitternessRating(unwrapper.unwrapInt())
                    .sweetnessRating(unwrapper.unwrapInt())
                    .acidityRating(unwrapper.unwrapInt())
                    .mouthfeelDescription(unwrapper.unwrapString())
                    .fullBodiedRating(unwrapper.unwrapInt())
                    .bodyDescription(unwrapper.unwrapString())
                    .aftertaste((TastingComponent) unwrapper.unwrapParcelable())
                    .build();
        }

        @Override
        public Taste[] newArray(final int size) {
            // Required by Parcelable.Creator for building typed arrays.
            return new Taste[size];
        }
    }
}
