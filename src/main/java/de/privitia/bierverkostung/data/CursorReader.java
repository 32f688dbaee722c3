package de.privitia.bierverkostung.data;

import android.database.Cursor;

import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Reads columns of the cursor's current row by {@link Column}. A row of a join holds the columns
 * of several tables; each is found under the alias the provider gives it (see
 * {@code Column.getAlias()}).
 */
@AllNonnull
@NotThreadSafe
public final class CursorReader {

    private final Cursor cursor;

    private CursorReader(final Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * A cursor still before its first row, as a query returns it, is moved to the first row.
     */
    public static CursorReader of(final Cursor cursor) {
        if (cursor.isBeforeFirst()) {
            cursor.moveToFirst();
        }
        return new CursorReader(cursor);
    }

    /**
     * @return the value, or {@code null} if it is NULL (for example an outer-joined table without
     * a matching row) or the cursor does not contain the column.
     */
    @Nullable
    public String getString(final Column<String> column) {
        final int index = cursor.getColumnIndex(column.getAlias());
        return ((index < 0) || cursor.isNull(index)) ? null : cursor.getString(index);
    }

    /**
     * @return the value, or 0 if it is NULL or the cursor does not contain the column.
     */
    public int getInt(final Column<Integer> column) {
        final int index = cursor.getColumnIndex(column.getAlias());
        return ((index < 0) || cursor.isNull(index)) ? 0 : cursor.getInt(index);
    }

}
