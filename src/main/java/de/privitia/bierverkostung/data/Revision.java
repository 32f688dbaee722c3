/*
 * Holds an entity's revision as an immutable int. increment returns a new revision one higher,
 * isGreaterThan compares two revisions by number, and equality and hash both come from that number
 * alone.
 */
package de.privitia.bierverkostung.data;

import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The revision of a data entity. Each change of an entity increments it.
 */
@AllNonnull
@Immutable
public final class Revision
{
    private final int revisionNumber;

    private Revision(final int revisionNumber)
    {
        this.revisionNumber = revisionNumber;
    }

    public static Revision of(final int revisionNumber)
    {
        return new Revision(revisionNumber);
    }

    public int getRevisionNumber()
    {
        return revisionNumber;
    }

    public boolean isGreaterThan(final Revision other)
    {
        return revisionNumber > other.revisionNumber;
    }

    public Revision increment()
    {
        // Leaves this revision unchanged; at Integer.MAX_VALUE the int sum wraps to
        // Integer.MIN_VALUE.
        return new Revision(revisionNumber + 1);
    }

    @Override
    public boolean equals(@Nullable final Object other)
    {
        return this == other
                || (other instanceof Revision && revisionNumber == ((Revision) other).revisionNumber);
    }

    @Override
    public int hashCode()
    {
        // The number itself serves as the hash, so equal revisions hash alike.
        return revisionNumber;
    }
}
