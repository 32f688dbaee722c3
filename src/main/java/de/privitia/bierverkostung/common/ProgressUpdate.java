package de.privitia.bierverkostung.common;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

/**
 * Progress of a task that works through entities, e.g. an export or import.
 *
 * @see ProgressUpdateFactory
 */
@AllNonnull
public interface ProgressUpdate<T>
{

    int getCurrentProgress();

    /**
     * The number of entities to work through, or 0 if it is not known yet.
     */
    int getMaxProgress();

    /**
     * The entity that is being worked on, if any.
     */
    Maybe<T> getEntity();
}
