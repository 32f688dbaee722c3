package de.privitia.bierverkostung.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.java.util.AllNonnull;

/**
 * Creates data entities from parcels whose first fields were written by
 * {@link EntityCommonData#writeToParcel(Parcel, int)}.
 *
 * @param <T> the type of the created entities
 */
@AllNonnull
public abstract class BaseParcelableCreator<T> implements Parcelable.Creator<T>
{
    @Override
    public final T createFromParcel(final Parcel parcel)
    {
        return createFromParcel(parcel, EntityCommonData.readFromParcel(parcel));
    }

    /**
     * Reads the entity's own fields, which follow the common data in the parcel.
     */
    protected abstract T createFromParcel(Parcel parcel, EntityCommonData commonData);
}
