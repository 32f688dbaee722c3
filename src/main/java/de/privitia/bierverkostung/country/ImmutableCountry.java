/*
 * Holds a country's common entity data (id and revision) together with a non-empty name. Renaming
 * never changes an instance; it returns a copy with the revision incremented. The object converts
 * itself to ContentValues for database writes, to a Parcel that CREATOR reads back, and to JSON
 * through CountryJsonConverter. Equality compares both common data and name, so two objects with
 * the same id but different revisions are not equal.
 */
package de.privitia.bierverkostung.country;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.bierverkostung.data.Table;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.ObjectUtil;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * ImmutableCountry is the immutable implementation of the {@link Country} data
 * entity model.
 */
@AllNonnull
@Immutable
final class ImmutableCountry implements Country
{

    /**
     * Creator that is responsible to (re-)create complete country objects from
     * a {@link Parcel}.
     */
    public static final Parcelable.Creator<Country> CREATOR
            = new ImmutableCountryCreator();

    /**
     * All content URIs and ContentValues are built against the country table.
     */
    private static final Table TABLE = CountryEntry.TABLE;

    private final EntityCommonData commonData;
    private final String name;

    /**
     * Constructs a new ImmutableCountry object.
     *
     * @param commonData Common country properties.
     * @param name       Country name.
     */
    private ImmutableCountry(final EntityCommonData commonData,
            final CharSequence name)
    {
        this.commonData = Conditions.isNotNull(commonData, "common data");
        // Calling toString keeps a fixed String copy, so a mutable CharSequence such as a text
        // field's content cannot alter the name later.
        this.name = Conditions.argumentNotEmpty(name, "country name").toString();
    }

    /**
     * Instantiates a new country object.
     *
     * @param commonData Common country properties.
     * @param name       Country name.
     * @return New country instance.
     */
    public static ImmutableCountry newInstance(
            final EntityCommonData commonData, final CharSequence name)
    {
        return new ImmutableCountry(commonData, name);
    }

    @Override
    @Nonnull
    public UUID getId()
    {
        return commonData.getId();
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Country setName(final CharSequence name)
    {
        // An empty replacement name is rejected, the same way the constructor rejects one.
        Conditions.argumentNotEmpty(name, "name to be set");

        final Country result;

        // The given name may be any CharSequence, thus compare its String form.
        if (ObjectUtil.areEqual(name.toString(), this.name))
        {
            // Renaming "Spain" to "Spain" returns this same object and keeps the revision, which
            // lets callers see that nothing changed.
            result = this;
        }
        else
        {
            // A different name gives a new object with the same id and the next revision.
            result = newInstance(commonData.incrementRevision(), name);
        }

        return result;
    }

    @Override
    public Uri getContentUri()
    {
        return commonData.getContentUri(TABLE);
    }

    @Override
    public Revision getRevision()
    {
        return commonData.getRevision();
    }

    @Override
    public ContentValues asContentValues()
    {
        // The common data supplies the base columns for the table, and the name column is added to
        // them.
        final ContentValues result = commonData.asContentValues(TABLE);

        result.put(CountryEntry.COLUMN_NAME.toString(), name);

        return result;
    }

    @Override
    public int describeContents()
    {
        // The parcel holds no file descriptors, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The write order must match ImmutableCountryCreator: it is given the common data already
        // read, then reads the name string.
        commonData.writeToParcel(dest, flags);
        dest.writeString(name);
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
            // Exact class comparison, so an object of any other Country implementation is never
            // equal to this one.
            result = false;
        }
        else
        {
            final ImmutableCountry that = (ImmutableCountry) o;
            result = ObjectUtil.areEqual(commonData, that.commonData)
                    && ObjectUtil.areEqual(name, that.name);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal objects hash alike.
        return ObjectUtil.hashCode(commonData, name);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName()
                + " {"
                + commonData
                + ", name='" + name + '\''
                + '}';
    }

    @Override
    @Nonnull
    public JSONObject toJson()
    {
        return CountryJsonConverter.getInstance().toJson(this);
    }

    /**
     * ImmutableCountryCreator is responsible to (re-)create the complete {@link
     * Country} object.
     *
     * @see android.os.Parcelable.Creator
     */
    @Immutable
    private static final class ImmutableCountryCreator
            extends BaseParcelableCreator<Country>
    {

        @Override
        protected Country createFromParcel(final Parcel source,
                final EntityCommonData commonData)
        {
            // Reads the name written last by writeToParcel. It goes through newInstance, so an
            // empty name is rejected here as well.
            return ImmutableCountry.newInstance(
                    commonData, source.readString());
        }

        @Override
        public Country[] newArray(final int size)
        {
            // Required by Parcelable.Creator for arrays; the elements start out null.
            return new Country[size];
        }
    }
}
