/*
 * Holds a beer style's common entity data and its non-empty name, and turns them into the app's
 * stored and exchanged forms: ContentValues for the database, a Parcel for intents, and JSON
 * through BeerStyleJsonConverter. Renaming yields a new instance with an incremented revision
 * instead of changing this one. Parcel writing and CREATOR must agree on order: common data first,
 * then the name string.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract;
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
 * Immutable {@link BeerStyle} implementation.
 *
 */
@AllNonnull
@Immutable
final class ImmutableBeerStyle
    implements BeerStyle
{

    /**
     * BaseParcelableCreator reads the common data and then calls createFromParcel, which reads the
     * name.
     */
    public static final Parcelable.Creator<BeerStyle> CREATOR = new ImmutableBeerStyleCreator();

    private static final Table TABLE = BierverkostungContract.BeerStyleEntry.TABLE;

    private final EntityCommonData commonData;

    private final String name;

    private ImmutableBeerStyle(EntityCommonData commonData, CharSequence name)
    {
        this.commonData = Conditions.isNotNull(commonData, "common data");
        // Converting to String makes the instance independent of later changes to a mutable
        // argument such as editable text.
        this.name = Conditions.argumentNotEmpty(name, "name").toString();
    }

    public static ImmutableBeerStyle newInstance(EntityCommonData commonData, CharSequence name)
    {
        return new ImmutableBeerStyle(commonData, name);
    }

    @Override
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
    public BeerStyle setName(CharSequence name)
    {
        final BeerStyle result;

        // The comparison is done on strings, so any CharSequence with the same characters keeps
        // this instance and its revision. For example, renaming "Stout" to "Stout" returns this
        // object, while renaming to "Porter" gives a copy with an incremented revision.
        if (ObjectUtil.areEqual(name.toString(), this.name)) {
            result = this;
        } else {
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
        // Starts from the common-data columns for this table, then adds the name column.
        final ContentValues values = commonData.asContentValues(TABLE);
        values.put(BierverkostungContract.BeerStyleEntry.COLUMN_NAME.toString(), name);

        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        commonData.writeToParcel(dest, flags);
        // Written after the common data, which matches the read order in
        // ImmutableBeerStyleCreator.
        dest.writeString(this.name);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            ImmutableBeerStyle that = (ImmutableBeerStyle) o;
            // Both common data and name must match, so the same common data with a different name
            // is unequal.
            result = ObjectUtil.areEqual(this.commonData, that.commonData)
                && ObjectUtil.areEqual(this.name, that.name);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        return ObjectUtil.hashCode(commonData, name);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() +
            " {" +
            commonData +
            ", name='" +
            name +
            '\'' +
            '}';
    }

    @Override
    @Nonnull
    public JSONObject toJson()
    {
        // A new converter is created on each call.
        return BeerStyleJsonConverter.getInstance().toJson(this);
    }

    @AllNonnull
    @Immutable
    private static final class ImmutableBeerStyleCreator
        extends BaseParcelableCreator<BeerStyle>
    {

        @Override
        protected BeerStyle createFromParcel(Parcel parcel, EntityCommonData commonData)
        {
            return ImmutableBeerStyle.newInstance(commonData, parcel.readString());
        }

        @Override
        public BeerStyle[] newArray(int size)
        {
            // A negative size is clamped to an empty array instead of throwing
            // NegativeArraySizeException.
            return new BeerStyle[Math.max(0, size)];
        }
    }
}
