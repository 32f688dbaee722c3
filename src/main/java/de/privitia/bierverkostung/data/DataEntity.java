package de.privitia.bierverkostung.data;

import android.net.Uri;
import android.os.Parcelable;

import de.privitia.java.util.AllNonnull;

import java.util.UUID;

/**
 * An entity which is stored as one row of a table, identified by its ID.
 */
@AllNonnull
public interface DataEntity extends Parcelable, ContentValuesRepresentable
{
    UUID getId();

    Revision getRevision();

    /**
     * @return the URI of this entity's row: the content URI of its table plus its ID.
     */
    Uri getContentUri();
}
