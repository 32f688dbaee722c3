package de.privitia.bierverkostung;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Environment;

import java.io.File;

import javax.annotation.Nullable;

/**
 * Gives code without a context, such as parcel creators and cursor factories, access to the
 * app's content resolver and pictures directory. Both are set in onCreate, before any other
 * component of the app runs.
 */
public final class BierverkostungApplication extends Application
{

    private static ContentResolver appContentResolver = null;

    @Nullable
    private static File picturesDir = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContentResolver = getContentResolver();
        picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static ContentResolver getAppContentResolver()
    {
        return appContentResolver;
    }

    /**
     * The app's pictures directory on external storage; null if that storage was unavailable
     * when the app started.
     */
    @Nullable
    public static File getPicturesDir()
    {
        return picturesDir;
    }
}
