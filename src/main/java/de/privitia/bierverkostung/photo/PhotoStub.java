package de.privitia.bierverkostung.photo;

import android.net.Uri;

import de.privitia.java.util.AllNonnull;

/**
 * Anything that can be shown as a photo.
 */
@AllNonnull
public interface PhotoStub
{
    /**
     * @return the URI of the image to show.
     */
    Uri getUri();
}
