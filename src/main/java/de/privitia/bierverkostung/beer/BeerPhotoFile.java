/*
 * Immutable PhotoFile for beer photos: a file handle inside the Beer folder of the application's
 * pictures directory, plus common entity data. Only the file name is kept in ContentValues and in
 * a Parcel. Creating an instance, whether from a name or from a Parcel, resolves that name against
 * the pictures directory again.
 */
package de.privitia.bierverkostung.beer;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.privitia.bierverkostung.BierverkostungApplication;
import de.privitia.bierverkostung.data.BaseParcelableCreator;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.bierverkostung.data.Table;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.ObjectUtil;

import java.io.File;
import java.util.UUID;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONObject;

@AllNonnull
@Immutable
final class BeerPhotoFile implements PhotoFile
{
    /**
     * Subfolder of the application's pictures directory that holds all beer photo files.
     */
    private static final String BEER_PHOTOS_DIRNAME = "Beer";

    private static final Table TABLE = BierverkostungContract.BeerPhotoFileEntry.TABLE;

    public static final Parcelable.Creator<BeerPhotoFile> CREATOR = new BeerPhotoFileCreator();

    private final EntityCommonData commonData;

    private final File file;

    private BeerPhotoFile(
            final EntityCommonData pCommonData,
            final File pFile)
    {
        this.commonData =
                Conditions.isNotNull(pCommonData, "common data");
        // No null check is needed here: the only caller passes the result of createFileHandle,
        // which always returns a File.
        this.file = pFile;
    }

    public static BeerPhotoFile getInstance(
            final EntityCommonData pCommonData,
            final CharSequence pFileName)
    {
        return new BeerPhotoFile(pCommonData, createFileHandle(pFileName));
    }

    private static File createFileHandle(final CharSequence pFileName)
    {
        // An empty or missing name is rejected before any path is built.
        Conditions.argumentNotEmpty(pFileName, "file name");

        final File picturesDir = BierverkostungApplication.getPicturesDir();
        final File beerPhotosDir = new File(
                picturesDir, BEER_PHOTOS_DIRNAME);

        // For the name "a.jpg" the result is the pictures directory, then Beer, then a.jpg.
        return new File(beerPhotosDir, pFileName.toString());
    }

    @Override
    public File getFile()
    {
        return this.file;
    }

    @Override
    public String getFileName()
    {
        return this.file.getName();
    }

    @Override
    public UUID getId()
    {
        return this.commonData.getId();
    }

    @Override
    public Uri getContentUri()
    {
        return this.commonData.getContentUri(TABLE);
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
        this.commonData.writeToParcel(pDest, pFlags);
        // Only the name is parcelled; the creator rebuilds the path from the current pictures
        // directory.
        pDest.writeString(getFileName());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public ContentValues asContentValues()
    {
        final ContentValues contentValues = this.commonData.asContentValues(TABLE);
        // The name column holds the bare file name, not the full path.
        contentValues.put(BierverkostungContract.BeerPhotoFileEntry.COLUMN_NAME.toString(), getFileName());
        return contentValues;
    }

    @Override
    public JSONObject toJson()
    {
        return BeerPhotoFileJsonConverter.getInstance()
                .toJson(this);
    }

    @Override
    public boolean equals(final Object pOther)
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
            final BeerPhotoFile other = (BeerPhotoFile) pOther;

            // Two instances are equal only with equal common data and the same full file path.
            return ObjectUtil.areEqual(this.commonData, other.commonData) &&
                    ObjectUtil.areEqual(this.file, other.file);
        }
    }

    @Override
    public int hashCode()
    {
        return ObjectUtil.hashCode(this.commonData, this.file);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " {" +
                this.commonData +
                ", file=" + this.file +
                '}';
    }

    @AllNonnull
    @NotThreadSafe
    private static final class BeerPhotoFileCreator extends BaseParcelableCreator<BeerPhotoFile>
    {
        @Override
        protected BeerPhotoFile createFromParcel(
                final Parcel pParcel,
                final EntityCommonData pCommonData)
        {
            // Reads the name after the base creator has read the common data, mirroring
            // writeToParcel; an empty name makes getInstance throw.
            return BeerPhotoFile.getInstance(pCommonData, pParcel.readString());
        }

        @Override
        public BeerPhotoFile[] newArray(int pSize)
        {
            // Negative sizes are clamped to zero so array creation cannot throw.
            return new BeerPhotoFile[Math.max(0, pSize)];
        }
    }
}
