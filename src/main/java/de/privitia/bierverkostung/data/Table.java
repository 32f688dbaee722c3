package de.privitia.bierverkostung.data;

import android.net.Uri;

import de.privitia.java.util.AllNonnull;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * A database table with its content URI and its columns.
 */
@AllNonnull
@Immutable
public final class Table {

    private final String name;

    private final Uri contentUri;

    /**
     * Columns register themselves here only while their contract entry class initialises, so the
     * map is never changed afterwards. It keeps the declaration order.
     */
    private final Map<String, Column<?>> columns = new LinkedHashMap<>();

    private Table(final Uri baseContentUri, final String name) {
        this.name = name;
        contentUri = Uri.withAppendedPath(baseContentUri, name);
    }

    static Table newInstance(final Uri baseContentUri, final String name) {
        return new Table(baseContentUri, name);
    }

    Column<String> newTextColumn(final String simpleName) {
        return addColumn(new Column<>(this, simpleName, "TEXT"));
    }

    Column<Integer> newIntegerColumn(final String simpleName) {
        return addColumn(new Column<>(this, simpleName, "INTEGER"));
    }

    private <T> Column<T> addColumn(final Column<T> column) {
        columns.put(column.getSimpleName(), column);
        return column;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the URI of the whole table; a row URI appends the row's id to it.
     */
    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * The caller chooses the column's value type, so it must match the column's declaration.
     *
     * @throws IllegalArgumentException if this table has no column with the given simple name.
     */
    @SuppressWarnings("unchecked")
    public <T> Column<T> getColumnOrThrow(final String simpleName) {
        final Column<?> column = columns.get(simpleName);
        if (column == null) {
            throw new IllegalArgumentException(MessageFormat.format(
                    "Table <{0}> has no column <{1}>!", name, simpleName));
        }
        return (Column<T>) column;
    }

    Collection<Column<?>> getColumns() {
        return Collections.unmodifiableCollection(columns.values());
    }

}
