/*
 * Collects the properties of one tasting in mutable fields and turns them into an immutable value
 * that can be written as database ContentValues, as JSON and into a Parcel. The date and beer are
 * checked and fixed when the builder is created; every other setter overwrites one field and
 * returns the same builder for chaining. build() settles the ID and revision, wraps them in
 * EntityCommonData and lets ImmutableTasting copy each builder field, so setters called after
 * build() do not change a tasting already built. The nested creator rebuilds a tasting from a
 * Parcel by reading values in the order writeToParcel writes them and sending them back through
 * this builder's setters.
 */
package de.privitia.bierverkostung.tasting;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.common.CommaDelimiterTrimmer;
import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.bierverkostung.data.Column;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.ParcelUnwrapper;
import de.privitia.bierverkostung.data.ParcelWrapper;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;
import de.privitia.java.util.ObjectUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONObject;

/**
 * Mutable builder for {@link Tasting} objects. Without {@link #id(UUID)} the tasting gets a new
 * random ID, without {@link #revision(Revision)} the initial revision. Empty text means "absent".
 *
 * @see Tasting
 */
@AllNonnull
@NotThreadSafe
final class TastingBuilder {

    /**
     * Set only by the constructor, which rejects null and empty text, so every built tasting has a
     * date.
     */
    private final String date;
    private final Beer beer;
    @Nullable
    private UUID id = null;
    @Nullable
    private Revision revision = null;
    @Nullable
    private String location = null;
    /**
     * Each component starts as what a fresh builder of its kind builds, so a tasting built without
     * calling opticalAppearance, scent or taste still carries an object for each.
     */
    private OpticalAppearance opticalAppearance = OpticalAppearanceBuilder.getInstance().build();
    private Scent scent = ScentBuilder.getInstance().build();
    private Taste taste = TasteBuilder.getInstance().build();
    @Nullable
    private String foodRecommendation = null;
    @Nullable
    private String totalImpressionDescription = null;
    /**
     * Stays 0 unless totalImpressionRating is called; no range is checked anywhere in this
     * builder.
     */
    private int totalImpressionRating = 0;

    /**
     * Conditions returns the checked value, which is why validation and assignment share one line;
     * a failing check stops construction before any field is set.
     */
    private TastingBuilder(final String date, final Beer beer) {
        this.date = Conditions.argumentNotEmpty(date, "date");
        this.beer = Conditions.isNotNull(beer, "beer");
    }

    /**
     * @param date the short ISO date of the tasting, e.g. "2018-03-25".
     * @param beer the tasted beer.
     */
    public static TastingBuilder newInstance(final String date, final Beer beer) {
        // Only entry point for new builders, as the constructor is private.
        return new TastingBuilder(date, beer);
    }

    /**
     * Starts with all properties of the given tasting, including ID and revision, but with the
     * given beer.
     */
    public static TastingBuilder newInstance(final Tasting template, final Beer beer) {
        // Maybe values are unwrapped with orElse(null) and go through the normal setters, so
        // absent text stays absent and the food recommendation passes the comma trimming once
        // more.
        return newInstance(template.getDate(), beer)
                .id(template.getId())
                .revision(template.getRevision())
                .location(template.getLocation().orElse(null))
                .opticalAppearance(template.getOpticalAppearance())
                .scent(template.getScent())
                .taste(template.getTaste())
                .foodRecommendation(template.getFoodRecommendation().orElse(null))
                .totalImpressionDescription(template.getTotalImpressionDescription().orElse(null))
                .totalImpressionRating(template.getTotalImpressionRating());
    }

    /**
     * No null check: passing null resets to the default, and build() then draws a random ID.
     */
    public TastingBuilder id(final UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Null resets to the default, so build() falls back to the initial revision.
     */
    public TastingBuilder revision(final Revision revision) {
        this.revision = revision;
        return this;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both end up as absent; any other CharSequence
     * is stored as a String, which does not follow later edits to a mutable source such as an
     * editor's text.
     */
    public TastingBuilder location(@Nullable final CharSequence location) {
        this.location = TextUtils.isEmpty(location) ? null : location.toString();
        return this;
    }

    public TastingBuilder opticalAppearance(final OpticalAppearance opticalAppearance) {
        this.opticalAppearance = opticalAppearance;
        return this;
    }

    public TastingBuilder scent(final Scent scent) {
        this.scent = scent;
        return this;
    }

    public TastingBuilder taste(final Taste taste) {
        this.taste = taste;
        return this;
    }

    /**
     * The recommendations are a comma separated list; the trailing ", " of the comma tokenizer is
     * dropped.
     */
    public TastingBuilder foodRecommendation(@Nullable final CharSequence foodRecommendation) {
        // After trimming, emptyToNull turns a result of "" into absent, so a text consisting only
        // of delimiters is stored as no recommendation.
        this.foodRecommendation = emptyToNull(CommaDelimiterTrimmer.trim(foodRecommendation));
        return this;
    }

    public TastingBuilder totalImpressionDescription(@Nullable final CharSequence description) {
        // Same rule as location: null or "" becomes absent, anything else is kept as a String.
        this.totalImpressionDescription = TextUtils.isEmpty(description) ? null : description.toString();
        return this;
    }

    public TastingBuilder totalImpressionRating(final int rating) {
        // Stored as given, including 0 and negative values.
        this.totalImpressionRating = rating;
        return this;
    }

    @Nullable
    private static String emptyToNull(final String text) {
        // Needs non-null input, as isEmpty is called directly on it.
        return text.isEmpty() ? null : text;
    }

    public Tasting build() {
        // Without an explicit ID each build() call draws a new random UUID, so calling build()
        // twice yields two tastings with different IDs.
        final UUID tastingId = (null == id) ? UUID.randomUUID() : id;
        final EntityCommonData commonData = (null == revision)
                                            ? EntityCommonData.getInstance(tastingId)
                                            : EntityCommonData.getInstance(tastingId, revision);
        // The constructor reads the builder's private fields directly, so it sees the values as
        // they are at this call.
        return new ImmutableTasting(commonData, this);
    }

    /**
     * Fully immutable implementation of {@link Tasting}.
     */
    @AllNonnull
    @Immutable
    static final class ImmutableTasting implements Tasting {

        /**
         * Android locates this public static field by name when it recreates a Tasting from a
         * Parcel.
         */
        public static final Parcelable.Creator<Tasting> CREATOR = new ImmutableTastingCreator();

        /**
         * These columns are set to NULL in asContentValues before the component values are added.
         */
        private static final List<Column<String>> OPTICAL_AND_SCENT_TEXT_COLUMNS = Arrays.asList(
                TastingEntry.COLUMN_BEER_COLOUR, TastingEntry.COLUMN_BEER_COLOUR_DESCRIPTION,
                TastingEntry.COLUMN_CLARITY_DESCRIPTION, TastingEntry.COLUMN_FOAM_COLOUR,
                TastingEntry.COLUMN_FOAM_STRUCTURE, TastingEntry.COLUMN_FRUIT_DESCRIPTION,
                TastingEntry.COLUMN_FLOWER_DESCRIPTION, TastingEntry.COLUMN_VEGETAL_DESCRIPTION,
                TastingEntry.COLUMN_SPICY_DESCRIPTION, TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION,
                TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION);

        /**
         * Holds the ID and revision; getId, getRevision, getContentUri and asContentValues
         * delegate to it.
         */
        private final EntityCommonData commonData;
        private final String date;
        private final Beer beer;
        @Nullable
        private final String location;
        private final OpticalAppearance opticalAppearance;
        private final Scent scent;
        private final Taste taste;
        @Nullable
        private final String foodRecommendation;
        @Nullable
        private final String totalImpressionDescription;
        private final int totalImpressionRating;

        private ImmutableTasting(final EntityCommonData commonData, final TastingBuilder builder) {
            this.commonData = commonData;
            date = builder.date;
            beer = builder.beer;
            location = builder.location;
            opticalAppearance = builder.opticalAppearance;
            scent = builder.scent;
            taste = builder.taste;
            foodRecommendation = builder.foodRecommendation;
            totalImpressionDescription = builder.totalImpressionDescription;
            totalImpressionRating = builder.totalImpressionRating;
        }

        @Override
        public UUID getId() {
            return commonData.getId();
        }

        @Override
        public Revision getRevision() {
            return commonData.getRevision();
        }

        @Override
        public Uri getContentUri() {
            // The URI is derived from the tasting table together with the data in commonData.
            return commonData.getContentUri(TastingEntry.TABLE);
        }

        @Override
        public String getDate() {
            return date;
        }

        @Override
        public Maybe<String> getLocation() {
            // A null field is turned into an absent Maybe here, so callers never see null.
            return Maybe.ofNullable(location);
        }

        @Override
        public Beer getBeer() {
            return beer;
        }

        @Override
        public OpticalAppearance getOpticalAppearance() {
            return opticalAppearance;
        }

        @Override
        public Scent getScent() {
            return scent;
        }

        @Override
        public Taste getTaste() {
            return taste;
        }

        @Override
        public Maybe<String> getFoodRecommendation() {
            return Maybe.ofNullable(foodRecommendation);
        }

        @Override
        public Maybe<String> getTotalImpressionDescription() {
            return Maybe.ofNullable(totalImpressionDescription);
        }

        @Override
        public int getTotalImpressionRating() {
            return totalImpressionRating;
        }

        /**
         * Only the ID of the beer is stored, the beer is a row of its own table. Absent values are
         * put as NULL, so an update also clears them.
         */
        @Override
        public ContentValues asContentValues() {
            // The common columns come from commonData; everything below is added on top of them.
            final ContentValues result = commonData.asContentValues(TastingEntry.TABLE);
            result.put(TastingEntry.COLUMN_DATE.toString(), date);
            result.put(TastingEntry.COLUMN_LOCATION.toString(), location);
            // Only the beer's UUID is stored, as text.
            result.put(TastingEntry.COLUMN_BEER_ID.toString(), beer.getId().toString());
            // The optical appearance and the scent leave their absent texts out.
            for (final Column<String> column : OPTICAL_AND_SCENT_TEXT_COLUMNS) {
                result.putNull(column.toString());
            }
            // Must follow the putNull loop: present texts overwrite the NULLs, while absent ones
            // stay NULL; in reverse order every optical and scent text would be cleared.
            result.putAll(opticalAppearance.asContentValues());
            result.putAll(scent.asContentValues());
            result.putAll(taste.asContentValues());
            result.put(TastingEntry.COLUMN_FOOD_RECOMMENDATION.toString(), foodRecommendation);
            result.put(TastingEntry.COLUMN_TOTAL_IMPRESSION_DESCRIPTION.toString(),
                       totalImpressionDescription);
            // Written even when 0, unlike the nullable texts.
            result.put(TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING.toString(), totalImpressionRating);
            return result;
        }

        @Override
        public JSONObject toJson() {
            // Conversion, including the nested beer, is handled entirely by TastingJsonConverter.
            return TastingJsonConverter.getInstance().toJson(this);
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // ImmutableTastingCreator reads in exactly this order.
            commonData.writeToParcel(dest, flags);
            // A new field has to be added at the same position here and in
            // ImmutableTastingCreator.createFromParcel, or all later values are read from the
            // wrong place.
            ParcelWrapper.of(dest)
                    .wrap(date)
                    .wrap(beer)
                    .wrap(location)
                    .wrap(opticalAppearance)
                    .wrap(scent)
                    .wrap(taste)
                    .wrap(foodRecommendation)
                    .wrap(totalImpressionDescription)
                    .wrap(totalImpressionRating);
        }

        @Override
        public boolean equals(@Nullable final Object o) {
            if (this == o) {
                return true;
            } else if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }
            final ImmutableTasting that = (ImmutableTasting) o;
            // commonData takes part, so two tastings with identical content but different ID or
            // revision are unequal.
            return ObjectUtil.areEqual(commonData, that.commonData)
                   && ObjectUtil.areEqual(date, that.date)
                   && ObjectUtil.areEqual(beer, that.beer)
                   && ObjectUtil.areEqual(location, that.location)
                   && ObjectUtil.areEqual(opticalAppearance, that.opticalAppearance)
                   && ObjectUtil.areEqual(scent, that.scent)
                   && ObjectUtil.areEqual(taste, that.taste)
                   && ObjectUtil.areEqual(foodRecommendation, that.foodRecommendation)
                   && ObjectUtil.areEqual(totalImpressionDescription, that.totalImpressionDescription)
                   && totalImpressionRating == that.totalImpressionRating;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal tastings share a hash code.
            return ObjectUtil.hashCode(commonData, date, beer, location, opticalAppearance, scent,
                                       taste, foodRecommendation, totalImpressionDescription,
                                       totalImpressionRating);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " {" + commonData
                   + ", date=" + date
                   + ", beer=" + beer
                   + ", location=" + location
                   + ", opticalAppearance=" + opticalAppearance
                   + ", scent=" + scent
                   + ", taste=" + taste
                   + ", foodRecommendation=" + foodRecommendation
                   + ", totalImpressionDescription=" + totalImpressionDescription
                   + ", totalImpressionRating=" + totalImpressionRating
                   + '}';
        }
    }

    /**
     * The base class supplies the common data, so this creator only reads the fields that follow
     * it.
     */
    @AllNonnull
    @Immutable
    private static final class ImmutableTastingCreator extends BaseParcelableCreator<Tasting> {

        @Override
        protected Tasting createFromParcel(final Parcel parcel, final EntityCommonData commonData) {
            final ParcelUnwrapper unwrapper = ParcelUnwrapper.of(parcel);
            // Date and beer are read first because newInstance needs them and writeToParcel wrote
            // them first; the rest are read in write order, and the setters turn null strings into
            // absent values again.
            return newInstance(unwrapper.unwrapString(), (Beer) unwrapper.unwrapParcelable())
                    .id(commonData.getId())
                    .revision(commonData.getRevision())
                    .location(unwrapper.unwrapString())
                    .opticalAppearance((OpticalAppearance) unwrapper.unwrapParcelable())
                    .scent((Scent) unwrapper.unwrapParcelable())
                    .taste((Taste) unwrapper.unwrapParcelable())
                    .foodRecommendation(unwrapper.unwrapString())
                    .totalImpressionDescription(unwrapper.unwrapString())
                    .totalImpressionRating(unwrapper.unwrapInt())
                    .build();
        }

        @Override
        public Tasting[] newArray(final int size) {
            // Required by Parcelable.Creator for arrays of tastings.
            return new Tasting[size];
        }
    }
}
