/*
 * Every read takes the next value from the parcel's current position and advances it, so the
 * unwrap calls must match the types and order of the earlier writes.
 */
package de.privitia.bierverkostung.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Reads the values which {@link ParcelWrapper} wrote, in the same order.
 */
@AllNonnull
@NotThreadSafe
public final class ParcelUnwrapper
{
    private final Parcel parcel;

    private ParcelUnwrapper(final Parcel parcel)
    {
        this.parcel = Conditions.isNotNull(parcel, "parcel");
    }

    public static ParcelUnwrapper of(final Parcel parcel)
    {
        return new ParcelUnwrapper(parcel);
    }

    @Nullable
    public String unwrapString()
    {
        return parcel.readString();
    }

    public int unwrapInt()
    {
        return parcel.readInt();
    }

    @Nullable
    public Parcelable unwrapParcelable()
    {
        // This class's class loader is used to find the Parcelable's class when it is read back.
        return parcel.readParcelable(ParcelUnwrapper.class.getClassLoader());
    }
}
