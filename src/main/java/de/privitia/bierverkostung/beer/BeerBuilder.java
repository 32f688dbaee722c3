/*
 * Collects a beer's values in mutable fields and copies them into an ImmutableBeer on build. The
 * setters normalize text and IBU, so a built beer holds null for every absent optional value. The
 * same builder rebuilds beers from a template beer and from a parcel, where ImmutableBeerCreator
 * reads the fields back in the order writeToParcel wrote them. The common data supplies ID,
 * revision and content URI for the beer and its content values. The built beer shares the
 * builder's photo set, which is unmodifiable, so later builder calls cannot change it.
 */
package de.privitia.bierverkostung.beer;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;
import de.privitia.java.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONObject;

/**
 * Mutable builder for {@link Beer} objects. Null or empty text and an IBU of null or 0 mean
 * "absent", so each setter can also clear its property.
 */
@AllNonnull
@NotThreadSafe
final class BeerBuilder
{
    /**
     * Set once and converted to a String in the constructor; no setter changes it afterwards.
     */
    private final String name;
    /**
     * Used as is by newInstance(CharSequence); the template and parcel paths replace it through
     * commonData.
     */
    private EntityCommonData commonData = EntityCommonData.getInstance();
    @Nullable
    private Brewery brewery = null;
    @Nullable
    private BeerStyle style = null;
    @Nullable
    private String originalWort = null;
    @Nullable
    private String alcohol = null;
    @Nullable
    private Integer ibu = null;
    @Nullable
    private String ingredients = null;
    @Nullable
    private String specifics = null;
    @Nullable
    private String notes = null;
    /**
     * An empty unmodifiable set by default, so a beer built without calling photos has no photos
     * and getPhotos does not return null.
     */
    private Set<Photo> photos = Collections.emptySet();

    private BeerBuilder(final CharSequence name)
    {
        // Converting to a String here means later changes to a mutable CharSequence, such as a
        // StringBuilder, do not reach the beer.
        this.name = Conditions.argumentNotEmpty(name, "name").toString();
    }

    /**
     * Starts a beer with the given non-empty name and fresh common data (a new ID).
     */
    public static BeerBuilder newInstance(final CharSequence name)
    {
        return new BeerBuilder(name);
    }

    /**
     * Starts with all properties of the given beer, including its ID, revision and photos.
     */
    public static BeerBuilder newInstance(final Beer template)
    {
        // Each Maybe is unwrapped to null so the setters apply their usual normalization, which
        // leaves values taken from an ImmutableBeer unchanged because they are already normalized.
        return newInstance(template.getName())
                .commonData(EntityCommonData.getInstance(template.getId(), template.getRevision()))
                .brewery(template.getBrewery().orElse(null))
                .style(template.getStyle().orElse(null))
                .originalWort(template.getOriginalWort().orElse(null))
                .alcohol(template.getAlcohol().orElse(null))
                .ibu(template.getIbu().orElse(null))
                .ingredients(template.getIngredients().orElse(null))
                .specifics(template.getSpecifics().orElse(null))
                .notes(template.getNotes().orElse(null))
                .photos(template.getPhotos());
    }

    /**
     * Read through the current common data, so the result changes if commonData is called
     * afterwards.
     */
    public UUID getId()
    {
        return commonData.getId();
    }

    public BeerBuilder commonData(final EntityCommonData commonData)
    {
        // Null is rejected, unlike the optional properties, because getId, getRevision,
        // getContentUri and asContentValues of the built beer all read it.
        this.commonData = Conditions.isNotNull(commonData, "common data");
        return this;
    }

    public BeerBuilder brewery(@Nullable final Brewery brewery)
    {
        this.brewery = brewery;
        return this;
    }

    public BeerBuilder style(@Nullable final BeerStyle style)
    {
        this.style = style;
        return this;
    }

    public BeerBuilder originalWort(@Nullable final CharSequence originalWort)
    {
        this.originalWort = toStringOrNull(originalWort);
        return this;
    }

    public BeerBuilder alcohol(@Nullable final CharSequence alcohol)
    {
        this.alcohol = toStringOrNull(alcohol);
        return this;
    }

    /**
     * A cursor reads a NULL IBU as 0, so 0 is treated as absent too.
     */
    public BeerBuilder ibu(@Nullable final Integer ibu)
    {
        // For example ibu(null) and ibu(0) both store null, while ibu(35) stores 35; an IBU of 0
        // therefore cannot be kept as a value.
        this.ibu = ((ibu == null) || (ibu == 0)) ? null : ibu;
        return this;
    }

    public BeerBuilder ingredients(@Nullable final CharSequence ingredients)
    {
        this.ingredients = toStringOrNull(ingredients);
        return this;
    }

    public BeerBuilder specifics(@Nullable final CharSequence specifics)
    {
        this.specifics = toStringOrNull(specifics);
        return this;
    }

    public BeerBuilder notes(@Nullable final CharSequence notes)
    {
        this.notes = toStringOrNull(notes);
        return this;
    }

    /**
     * The photos are copied in their iteration order; the built beer's set cannot be modified.
     */
    public BeerBuilder photos(final Collection<Photo> photos)
    {
        // Copying into a new LinkedHashSet drops duplicates by equals and detaches the builder
        // from later changes to the caller's collection; a null collection throws
        // NullPointerException in the copy.
        this.photos = Collections.unmodifiableSet(new LinkedHashSet<>(photos));
        return this;
    }

    @Nullable
    private static String toStringOrNull(@Nullable final CharSequence text)
    {
        // TextUtils.isEmpty counts null and zero length as empty, so "" becomes null while a
        // single space stays as a one-space string.
        return TextUtils.isEmpty(text) ? null : text.toString();
    }

    public Beer build()
    {
        // The beer copies the fields once, so using the builder afterwards does not change beers
        // already built.
        return new ImmutableBeer(this);
    }

    /**
     * Immutable {@link Beer} implementation. The photos are parcelled but not part of the content
     * values, since they are rows of their own table.
     */
    @AllNonnull
    @Immutable
    static final class ImmutableBeer implements Beer
    {
        /**
         * Android looks up this public static field to recreate beers from a parcel.
         */
        public static final Parcelable.Creator<Beer> CREATOR = new ImmutableBeerCreator();

        private final EntityCommonData commonData;
        private final String name;
        @Nullable
        private final Brewery brewery;
        @Nullable
        private final BeerStyle style;
        @Nullable
        private final String originalWort;
        @Nullable
        private final String alcohol;
        @Nullable
        private final Integer ibu;
        @Nullable
        private final String ingredients;
        @Nullable
        private final String specifics;
        @Nullable
        private final String notes;
        private final Set<Photo> photos;

        private ImmutableBeer(final BeerBuilder builder)
        {
            commonData = builder.commonData;
            name = builder.name;
            brewery = builder.brewery;
            style = builder.style;
            originalWort = builder.originalWort;
            alcohol = builder.alcohol;
            ibu = builder.ibu;
            ingredients = builder.ingredients;
            specifics = builder.specifics;
            notes = builder.notes;
            photos = builder.photos;
        }

        @Override
        public UUID getId()
        {
            return commonData.getId();
        }

        @Override
        public Revision getRevision()
        {
            return commonData.getRevision();
        }

        @Override
        public Uri getContentUri()
        {
            // The URI is built by the common data for the beer table.
            return commonData.getContentUri(BeerEntry.TABLE);
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public Maybe<Brewery> getBrewery()
        {
            return Maybe.ofNullable(brewery);
        }

        @Override
        public Maybe<BeerStyle> getStyle()
        {
            return Maybe.ofNullable(style);
        }

        @Override
        public Maybe<String> getSpecifics()
        {
            return Maybe.ofNullable(specifics);
        }

        @Override
        public Maybe<String> getOriginalWort()
        {
            return Maybe.ofNullable(originalWort);
        }

        @Override
        public Maybe<String> getAlcohol()
        {
            return Maybe.ofNullable(alcohol);
        }

        @Override
        public Maybe<Integer> getIbu()
        {
            return Maybe.ofNullable(ibu);
        }

        @Override
        public Maybe<String> getIngredients()
        {
            return Maybe.ofNullable(ingredients);
        }

        @Override
        public Maybe<String> getNotes()
        {
            return Maybe.ofNullable(notes);
        }

        @Override
        public Set<Photo> getPhotos()
        {
            return photos;
        }

        /**
         * Absent values are put as NULL, so an update also clears them.
         */
        @Override
        public ContentValues asContentValues()
        {
            // Starts from the values the common data puts for the beer table; the beer's own
            // columns are added on top.
            final ContentValues values = commonData.asContentValues(BeerEntry.TABLE);
            values.put(BeerEntry.COLUMN_NAME.toString(), name);
            // Brewery and style are stored as their ID in text form, or NULL when absent.
            values.put(BeerEntry.COLUMN_BREWERY_ID.toString(), getIdOrNull(brewery));
            values.put(BeerEntry.COLUMN_STYLE_ID.toString(), getIdOrNull(style));
            values.put(BeerEntry.COLUMN_ORIGINAL_WORT.toString(), originalWort);
            values.put(BeerEntry.COLUMN_ALCOHOL.toString(), alcohol);
            // Here an absent IBU is null and becomes NULL in the column, whereas the parcel writes
            // it as 0.
            values.put(BeerEntry.COLUMN_IBU.toString(), ibu);
            values.put(BeerEntry.COLUMN_INGREDIENTS.toString(), ingredients);
            values.put(BeerEntry.COLUMN_SPECIFICS.toString(), specifics);
            values.put(BeerEntry.COLUMN_NOTES.toString(), notes);
            return values;
        }

        @Nullable
        private static String getIdOrNull(@Nullable final DataEntity entity)
        {
            return (entity == null) ? null : entity.getId().toString();
        }

        @Override
        public JSONObject toJson()
        {
            return BeerJsonConverter.getInstance().toJson(this);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            // The order must match ImmutableBeerCreator. An absent IBU is written as 0.
            commonData.writeToParcel(dest, flags);
            dest.writeString(name);
            dest.writeParcelable(brewery, flags);
            dest.writeParcelable(style, flags);
            dest.writeString(originalWort);
            dest.writeString(alcohol);
            dest.writeInt((ibu == null) ? 0 : ibu);
            dest.writeString(ingredients);
            dest.writeString(specifics);
            dest.writeString(notes);
            // Copied into a list because writeList takes a List; the creator turns it back into a
            // set, keeping this iteration order.
            dest.writeList(new ArrayList<>(photos));
        }

        @Override
        public boolean equals(@Nullable final Object o)
        {
            if (this == o) {
                return true;
            } else if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }
            final ImmutableBeer that = (ImmutableBeer) o;
            // Compares all eleven fields with ObjectUtil.areEqual; hashCode combines the same
            // eleven, so equal beers have equal hash codes.
            return ObjectUtil.areEqual(commonData, that.commonData)
                    && ObjectUtil.areEqual(name, that.name)
                    && ObjectUtil.areEqual(brewery, that.brewery)
                    && ObjectUtil.areEqual(style, that.style)
                    && ObjectUtil.areEqual(originalWort, that.originalWort)
                    && ObjectUtil.areEqual(alcohol, that.alcohol)
                    && ObjectUtil.areEqual(ibu, that.ibu)
                    && ObjectUtil.areEqual(ingredients, that.ingredients)
                    && ObjectUtil.areEqual(specifics, that.specifics)
                    && ObjectUtil.areEqual(notes, that.notes)
                    && ObjectUtil.areEqual(photos, that.photos);
        }

        @Override
        public int hashCode()
        {
            return ObjectUtil.hashCode(commonData, name, brewery, style, originalWort, alcohol, ibu,
                                       ingredients, specifics, notes, photos);
        }

        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " {" + commonData
                    + ", name='" + name + '\''
                    + ", brewery=" + brewery
                    + ", style=" + style
                    + ", originalWort=" + originalWort
                    + ", alcohol=" + alcohol
                    + ", ibu=" + ibu
                    + ", ingredients=" + ingredients
                    + ", specifics=" + specifics
                    + ", notes=" + notes
                    + ", photos=" + photos
                    + '}';
        }
    }

    @AllNonnull
    @Immutable
    private static final class ImmutableBeerCreator extends BaseParcelableCreator<Beer>
    {
        @Override
        protected Beer createFromParcel(final Parcel parcel, final EntityCommonData commonData)
        {
            // The class loader lets readParcelable and readList find the brewery, style and photo
            // classes.
            final ClassLoader classLoader = getClass().getClassLoader();
            // The common data has already been read and passed in, matching writeToParcel writing
            // it first; the remaining reads follow writeToParcel field by field, and the ibu
            // setter turns the 0 written for an absent IBU back into null, so absence survives the
            // round trip.
            final BeerBuilder builder = newInstance(parcel.readString())
                    .commonData(commonData)
                    .brewery(parcel.readParcelable(classLoader))
                    .style(parcel.readParcelable(classLoader))
                    .originalWort(parcel.readString())
                    .alcohol(parcel.readString())
                    .ibu(parcel.readInt())
                    .ingredients(parcel.readString())
                    .specifics(parcel.readString())
                    .notes(parcel.readString());
            final List<Photo> photos = new ArrayList<>();
            // readList appends into the given list; photos then removes duplicates and wraps the
            // result as an unmodifiable set.
            parcel.readList(photos, classLoader);
            return builder.photos(photos).build();
        }

        @Override
        public Beer[] newArray(final int size)
        {
            // A negative size gives an empty array instead of an exception.
            return new Beer[Math.max(0, size)];
        }
    }
}
