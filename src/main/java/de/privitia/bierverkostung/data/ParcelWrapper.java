/*
 * Wraps an Android parcel so that strings, ints and parcelables can be written in one chained
 * expression. Each wrap call writes its value at the parcel's current position and returns the
 * same wrapper, so the order of the calls is the order in the parcel.
 */
package de.privitia.bierverkostung.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Writes values one after another into a parcel. {@link ParcelUnwrapper} reads them back in the
 * same order.
 */
@AllNonnull
@NotThreadSafe
public final class ParcelWrapper
{
    private final Parcel parcel;

    private ParcelWrapper(final Parcel parcel)
    {
        this.parcel = Conditions.isNotNull(parcel, "parcel");
    }

    public static ParcelWrapper of(final Parcel parcel)
    {
        return new ParcelWrapper(parcel);
    }

    public ParcelWrapper wrap(@Nullable final String value)
    {
        parcel.writeString(value);
        return this;
    }

    public ParcelWrapper wrap(final int value)
    {
        parcel.writeInt(value);
        return this;
    }

    public ParcelWrapper wrap(@Nullable final Parcelable value)
    {
        // A null value is passed on as it is, and flags 0 add no write option.
        parcel.writeParcelable(value, 0);
        return this;
    }
}
