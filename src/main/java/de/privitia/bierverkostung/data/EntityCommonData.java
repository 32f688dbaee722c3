package de.privitia.bierverkostung.data;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.ObjectUtil;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The ID and the revision, which every data entity has.
 */
@AllNonnull
@Immutable
public final class EntityCommonData
{
    /**
     * New entities start at the revision that rows migrated from database version 1 get, too.
     */
    private static final Revision INITIAL_REVISION = Revision.of(0);

    private static final String COLUMN_REVISION = "_revision";

    private final UUID id;

    private final Revision revision;

    private EntityCommonData(final UUID id, final Revision revision)
    {
        this.id = Conditions.isNotNull(id, "ID");
        this.revision = Conditions.isNotNull(revision, "revision");
    }

    /**
     * @return common data with a new random ID and the initial revision.
     */
    public static EntityCommonData getInstance()
    {
        return getInstance(UUID.randomUUID());
    }

    public static EntityCommonData getInstance(final UUID id)
    {
        return getInstance(id, INITIAL_REVISION);
    }

    public static EntityCommonData getInstance(final UUID id, final Revision revision)
    {
        return new EntityCommonData(id, revision);
    }

    /**
     * Reads the fields in the order {@link #writeToParcel(Parcel, int)} writes them.
     */
    static EntityCommonData readFromParcel(final Parcel parcel)
    {
        return getInstance(UUID.fromString(parcel.readString()), Revision.of(parcel.readInt()));
    }

    public UUID getId()
    {
        return id;
    }

    public Revision getRevision()
    {
        return revision;
    }

    /**
     * @return a copy with the same ID and the next revision.
     */
    public EntityCommonData incrementRevision()
    {
        return new EntityCommonData(id, revision.increment());
    }

    /**
     * @return the URI of the row with this ID in the given table.
     */
    public Uri getContentUri(final Table table)
    {
        return Uri.withAppendedPath(table.getContentUri(), id.toString());
    }

    /**
     * @return new content values holding the ID and the revision number under the column names
     * of the given table, to which the caller adds the other values of the entity.
     */
    public ContentValues asContentValues(final Table table)
    {
        final ContentValues result = new ContentValues();
        result.put(table.getColumnOrThrow(BaseColumns._ID).toString(), id.toString());
        result.put(table.getColumnOrThrow(COLUMN_REVISION).toString(), revision.getRevisionNumber());
        return result;
    }

    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(id.toString());
        dest.writeInt(revision.getRevisionNumber());
    }

    @Override
    public boolean equals(@Nullable final Object other)
    {
        if (this == other)
        {
            return true;
        }
        else if (other == null || getClass() != other.getClass())
        {
            return false;
        }
        else
        {
            final EntityCommonData that = (EntityCommonData) other;
            return id.equals(that.id) && revision.equals(that.revision);
        }
    }

    @Override
    public int hashCode()
    {
        return ObjectUtil.hashCode(id, revision);
    }

    @Override
    public String toString()
    {
        return "id=" + id + ", revision=" + revision.getRevisionNumber();
    }
}
