package de.privitia.bierverkostung.data;

import android.content.ContentValues;

import de.privitia.java.util.AllNonnull;

/**
 * An object whose state can be written to a database row.
 */
@AllNonnull
public interface ContentValuesRepresentable
{
    /**
     * @return the values keyed by the simple column names.
     */
    ContentValues asContentValues();
}
