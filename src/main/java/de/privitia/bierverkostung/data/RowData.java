/*
 * Defines a contract for a parcelable row that can also be represented as content values.
 */
package de.privitia.bierverkostung.data;

import android.net.Uri;
import android.os.Parcelable;

import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;

public interface RowData extends Parcelable, ContentValuesRepresentable {

    /**
     * Never null, though the Maybe it returns may hold no id.
     */
    @Nonnull
    Maybe<Long> getId();

    @Nonnull
    Uri getContentUri();
}
