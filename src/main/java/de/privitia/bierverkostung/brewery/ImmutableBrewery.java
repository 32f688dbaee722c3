/*
 * Holds one brewery as an unmodifiable value: its common data (id, revision, content URI), a
 * required name, and an optional location and country. Getters delegate to the common data or wrap
 * the optional fields in Maybe. Setters never change fields; they return this or a copy built
 * through newInstance, so every instance passes the same constructor checks. asContentValues,
 * writeToParcel and the nested creator carry the same four pieces of data to the database and
 * through parcels. Equality and the hash cover the common data and all three fields.
 */
package de.privitia.bierverkostung.brewery;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.bierverkostung.data.Table;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;
import de.privitia.java.util.ObjectUtil;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Immutable {@link Brewery} implementation.
 */
@AllNonnull
@Immutable
final class ImmutableBrewery implements Brewery
{

    /**
     * Reads values back in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Brewery> CREATOR = new ImmutableBreweryCreator();

    private static final Table TABLE = BreweryEntry.TABLE;

    private final EntityCommonData commonData;

    private final String name;

    @Nullable
    private final String location;

    @Nullable
    private final Country country;

    private ImmutableBrewery(final EntityCommonData commonData, final CharSequence name,
            @Nullable final CharSequence location, @Nullable final Country country)
    {
        this.commonData = Conditions.isNotNull(commonData, "common data");
        // Strings, so later changes to an editable CharSequence do not affect this brewery.
        this.name = Conditions.argumentNotEmpty(name, "brewery name").toString();
        // An empty location, e.g. from an empty text field, counts as absent.
        this.location = TextUtils.isEmpty(location) ? null : location.toString();
        this.country = country;
    }

    public static ImmutableBrewery newInstance(final EntityCommonData commonData,
            final CharSequence name, @Nullable final CharSequence location,
            @Nullable final Country country)
    {
        return new ImmutableBrewery(commonData, name, location, country);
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
        // TABLE picks the brewery table, so the URI addresses this brewery's row there.
        return commonData.getContentUri(TABLE);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Maybe<String> getLocation()
    {
        return Maybe.ofNullable(location);
    }

    @Override
    public Maybe<Country> getCountry()
    {
        return Maybe.ofNullable(country);
    }

    /**
     * Each setter returns this instance for an unchanged value, otherwise a new instance with an
     * incremented revision.
     */
    @Override
    public Brewery setName(final CharSequence name)
    {
        // The stored name is a String, so the argument is turned into one before comparing. This
        // way an editable text holding the same characters gives this back. A new, empty name goes
        // through the constructor's non-empty check.
        return ObjectUtil.areEqual(name.toString(), this.name)
                ? this
                : newInstance(commonData.incrementRevision(), name, location, country);
    }

    @Override
    public Brewery setLocation(@Nullable final CharSequence location)
    {
        // Empty input is normalised to null before the comparison. For example, setting "" on a
        // brewery without a location gives null == null, so this is returned and the revision is
        // not incremented.
        final String newLocation = TextUtils.isEmpty(location) ? null : location.toString();
        return ObjectUtil.areEqual(newLocation, this.location)
                ? this
                : newInstance(commonData.incrementRevision(), name, newLocation, country);
    }

    @Override
    public Brewery setCountry(@Nullable final Country country)
    {
        // Country has no normalisation, so only an equal country or null against null keeps this
        // instance.
        return ObjectUtil.areEqual(country, this.country)
                ? this
                : newInstance(commonData.incrementRevision(), name, location, country);
    }

    @Override
    public ContentValues asContentValues()
    {
        // Starts from the columns the common data fills for this table and adds the brewery's own
        // columns to that map.
        final ContentValues result = commonData.asContentValues(TABLE);
        result.put(BreweryEntry.COLUMN_NAME.toString(), name);
        // Absent values are written as NULL, so an update clears them.
        result.put(BreweryEntry.COLUMN_LOCATION.toString(), location);
        // The country is stored by its id as text, so the row refers to the country row and does
        // not copy it.
        result.put(BreweryEntry.COLUMN_COUNTRY_ID.toString(),
                null == country ? null : country.getId().toString());

        return result;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The order must match ImmutableBreweryCreator: common data, name, location, country.
        commonData.writeToParcel(dest, flags);
        dest.writeString(name);
        // writeString and readString both allow null, so an absent location survives the round
        // trip as null.
        dest.writeString(location);
        // writeParcelable records the class along with the data, and a null country is read back
        // as null.
        dest.writeParcelable(country, flags);
    }

    @Override
    public boolean equals(final Object o)
    {
        final boolean result;

        if (this == o)
        {
            result = true;
        }
        else if (null == o || getClass() != o.getClass())
        {
            result = false;
        }
        else
        {
            final ImmutableBrewery that = (ImmutableBrewery) o;
            // Two briefly equal-looking breweries with different common data are unequal here, as
            // the common data is compared too.
            result = ObjectUtil.areEqual(commonData, that.commonData)
                    && ObjectUtil.areEqual(name, that.name)
                    && ObjectUtil.areEqual(location, that.location)
                    && ObjectUtil.areEqual(country, that.country);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four values that equals compares, keeping the two consistent.
        return ObjectUtil.hashCode(commonData, name, location, country);
    }

    @Override
    public String toString()
    {
        // An absent location prints as 'null' inside the quotes.
        return getClass().getSimpleName()
                + " {"
                + commonData
                + ", name='" + name + '\''
                + ", location='" + location + '\''
                + ", country=" + country
                + '}';
    }

    @Override
    @Nonnull
    public JSONObject toJson()
    {
        return BreweryJsonConverter.getInstance().toJson(this);
    }

    @Immutable
    private static final class ImmutableBreweryCreator extends BaseParcelableCreator<Brewery>
    {

        @Override
        protected Brewery createFromParcel(final Parcel source, final EntityCommonData commonData)
        {
            // The common data is already passed in as an argument, so only the remaining three
            // values are read here, in writeToParcel's order.
            final String name = source.readString();
            final String location = source.readString();
            final Country country = source.readParcelable(Country.class.getClassLoader());
            // Going through newInstance applies the constructor's checks and normalisation to
            // parcelled data as well.
            return ImmutableBrewery.newInstance(commonData, name, location, country);
        }

        @Override
        public Brewery[] newArray(final int size)
        {
            // Typed as Brewery rather than ImmutableBrewery, matching the interface type the
            // creator produces.
            return new Brewery[size];
        }
    }
}
