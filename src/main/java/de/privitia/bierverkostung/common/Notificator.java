package de.privitia.bierverkostung.common;

import de.privitia.java.util.AllNonnull;

/**
 * Shows the progress of a task, e.g. as a notification.
 */
@AllNonnull
public interface Notificator<T>
{

    void update(ProgressUpdate<T> progressUpdate);
}
