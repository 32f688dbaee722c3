/*
 * Each with-method adds to the builder's state and returns this, so the calls chain. Column
 * definitions and foreign keys are kept in separate lists, so toString puts every column before
 * every foreign key even when the calls interleave.
 */
package de.privitia.bierverkostung.data;

import android.text.TextUtils;

import de.privitia.java.util.AllNonnull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds one CREATE TABLE statement. Column types come from the columns; foreign keys follow the
 * column definitions in the order they were added.
 */
@AllNonnull
@NotThreadSafe
final class CreateTableSqlBuilder {

    private final Table table;

    private final List<String> columnDefinitions = new ArrayList<>();

    private final List<String> foreignKeys = new ArrayList<>();

    private CreateTableSqlBuilder(final Table table) {
        this.table = table;
    }

    static CreateTableSqlBuilder newInstance(final Table table) {
        return new CreateTableSqlBuilder(table);
    }

    CreateTableSqlBuilder withPrimaryKeyColumn(final Column<?> column) {
        return withColumn(column, "PRIMARY KEY");
    }

    /**
     * Each constraint follows the SQL type after a space; for example, a column named name of type
     * TEXT with "NOT NULL" gives "name TEXT NOT NULL", and with no constraints just "name TEXT".
     */
    CreateTableSqlBuilder withColumn(final Column<?> column, final String... constraints) {
        final StringBuilder definition = new StringBuilder(column.getSimpleName()).append(' ')
                .append(column.getSqlType());
        for (final String constraint : constraints) {
            definition.append(' ').append(constraint);
        }
        columnDefinitions.add(definition.toString());
        return this;
    }

    CreateTableSqlBuilder withForeignKey(final Column<?> column, final Column<?> referencedColumn) {
        // Both sides use simple column names, since a FOREIGN KEY clause inside CREATE TABLE takes
        // plain column names, not table-qualified ones.
        foreignKeys.add("FOREIGN KEY (" + column.getSimpleName() + ") REFERENCES "
                + referencedColumn.getTable().getName() + "(" + referencedColumn.getSimpleName()
                + ")");
        return this;
    }

    @Override
    public String toString() {
        // Working on a copy leaves the builder's lists unchanged, so toString can be called
        // repeatedly with the same result.
        final List<String> definitions = new ArrayList<>(columnDefinitions);
        definitions.addAll(foreignKeys);
        return "CREATE TABLE " + table.getName() + " (" + TextUtils.join(", ", definitions) + ");";
    }

}
