/*
 * Immutable Photo that ties a beer's ID to a PhotoFile, with common entity data (ID, revision) and
 * a PhotoStatus. setFile and setReferenceId return this when nothing changes and a new instance
 * otherwise. The photo converts to ContentValues for the beer photo table, to JSON through
 * BeerPhotoJsonConverter, and to a Parcel. CREATOR rebuilds it from a Parcel in the order
 * writeToParcel uses. Sorting is by file name.
 */
package de.privitia.bierverkostung.beer;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.bierverkostung.photo.PhotoStatus;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.ObjectUtil;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

@AllNonnull
@Immutable
final class BeerPhoto implements Photo, Comparable<Photo>
{
    /**
     * Typed as a Photo creator; it rebuilds a BeerPhoto from the fields writeToParcel wrote.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new BeerPhotoCreator();

    private final EntityCommonData commonData;

    private final UUID beerId;

    private final PhotoFile photoFile;

    private final Uri photoFileUri;

    private final PhotoStatus status;

    private BeerPhoto(
            final EntityCommonData pCommonData,
            final UUID pBeerId,
            final PhotoFile pPhotoFile,
            final PhotoStatus pStatus)
    {
        this.commonData =
                Conditions.isNotNull(pCommonData, "common data");
        this.beerId =
                Conditions.isNotNull(pBeerId, "beer ID");
        this.photoFile =
                Conditions.isNotNull(pPhotoFile, "photo file");
        // The URI is derived once from the file at construction and is not compared in equals,
        // since it follows from photoFile.
        this.photoFileUri =
                Uri.fromFile(this.photoFile.getFile());
        this.status = Conditions.isNotNull(pStatus, "status");
    }

    public static BeerPhoto getInstance(
            final EntityCommonData pCommonData,
            final UUID pBeerId,
            final PhotoFile pPhotoFile,
            final PhotoStatus pStatus)
    {
        return new BeerPhoto(pCommonData, pBeerId, pPhotoFile, pStatus);
    }

    public UUID getBeerId()
    {
        return this.beerId;
    }

    @Override
    public UUID getId()
    {
        return this.commonData.getId();
    }

    @Override
    public PhotoFile getFile()
    {
        return this.photoFile;
    }

    @Override
    public Photo setFile(final PhotoFile pNewFile)
    {
        // Null is rejected before the comparison; an equal file returns this object unchanged.
        Conditions.isNotNull(pNewFile, "new PhotoFile");

        return ObjectUtil.areEqual(this.photoFile, pNewFile) ?
               this :
               getInstance(this.commonData, this.beerId, pNewFile, this.status);
    }

    @Override
    public UUID getReferenceId()
    {
        return getBeerId();
    }

    @Override
    public Photo setReferenceId(final UUID pNewReferenceId)
    {
        // The null check runs as the comparison's argument, so a null ID fails before any equality
        // test.
        return ObjectUtil.areEqual(
                this.beerId, Conditions.isNotNull(pNewReferenceId, "new reference ID")) ?
               this :
               getInstance(this.commonData, pNewReferenceId, this.photoFile, this.status);
    }

    @Override
    public Uri getUri()
    {
        return this.photoFileUri;
    }

    @Override
    public String getName()
    {
        return this.photoFile.getFileName();
    }

    @Override
    public PhotoStatus getStatus()
    {
        return this.status;
    }

    @Override
    public int compareTo(final Photo pOther)
    {
        // Orders by file name alone, so two photos with the same file name compare as 0 even when
        // their other fields differ.
        return getName().compareTo(pOther.getName());
    }

    @Override
    public ContentValues asContentValues()
    {
        // Common data supplies the base columns, and the beer ID and photo file ID are added as
        // strings. Status and URI are not part of the row.
        ContentValues values =
                this.commonData.asContentValues(BierverkostungContract.BeerPhotoEntry.TABLE);
        values.put(BierverkostungContract.BeerPhotoEntry.COLUMN_BEER_ID.toString(),
                this.beerId.toString());
        values.put(BierverkostungContract.BeerPhotoEntry.COLUMN_PHOTO_FILE_ID.toString(),
                this.photoFile.getId().toString());
        return values;
    }

    @Override
    public Uri getContentUri()
    {
        return this.commonData.getContentUri(BierverkostungContract.BeerPhotoEntry.TABLE);
    }

    @Override
    public Revision getRevision()
    {
        return this.commonData.getRevision();
    }

    @Override
    public void writeToParcel(
            final Parcel pDest,
            final int pFlags)
    {
        // Order is common data, beer ID, photo file, status; BeerPhotoCreator reads them back in
        // the same order.
        this.commonData.writeToParcel(pDest, pFlags);
        pDest.writeString(this.beerId.toString());
        pDest.writeParcelable(this.photoFile, pFlags);
        // Written via toString and read back with PhotoStatus.valueOf, which expects the
        // constant's name.
        pDest.writeString(this.status.toString());
    }

    @Override
    public JSONObject toJson()
    {
        return BeerPhotoJsonConverter.getInstance()
                .toJson(this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(@Nullable final Object pOther)
    {
        if (this == pOther)
        {
            return true;
        }
        else if (pOther == null || getClass() != pOther.getClass())
        {
            return false;
        }
        else
        {
            final BeerPhoto other = (BeerPhoto) pOther;

            // Status is compared by identity, as its enum constants are.
            return this.commonData.equals(other.commonData) &&
                    this.beerId.equals(other.beerId) &&
                    this.photoFile.equals(other.photoFile) &&
                    this.status == other.status;
        }
    }

    @Override
    public int hashCode()
    {
        return ObjectUtil.hashCode(this.commonData,
                this.beerId,
                this.photoFile,
                this.status);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " {" +
                this.commonData +
                ", beerId=" + this.beerId +
                ", photoFile=" + this.photoFile +
                ", photoFileUri=" + this.photoFileUri +
                ", status=" + this.status +
                "}";
    }

    private static class BeerPhotoCreator
            extends BaseParcelableCreator<Photo>
    {
        @Override
        protected BeerPhoto createFromParcel(
                final Parcel pParcel,
                final EntityCommonData pCommonData)
        {
            // Common data comes already read by the base creator; the remaining fields follow
            // writeToParcel's order.
            return new BeerPhoto(
                    pCommonData,
                    UUID.fromString(pParcel.readString()),
                    pParcel.readParcelable(getClass().getClassLoader()),
                    PhotoStatus.valueOf(pParcel.readString()));
        }

        @Override
        public BeerPhoto[] newArray(int pSize)
        {
            // Negative sizes are clamped to zero so array creation cannot throw.
            return new BeerPhoto[Math.max(0, pSize)];
        }
    }
}
