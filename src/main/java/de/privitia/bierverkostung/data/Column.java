package de.privitia.bierverkostung.data;

import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

/**
 * A column of a {@link Table}. As a {@code CharSequence} it is the column's simple name, so it can
 * be passed where a {@code ContentValues} key is expected as a {@code CharSequence}.
 *
 * @param <T> the Java type of the column's values.
 */
@AllNonnull
@Immutable
public final class Column<T> implements CharSequence {

    private final Table table;

    private final String simpleName;

    private final String sqlType;

    Column(final Table table, final String simpleName, final String sqlType) {
        this.table = table;
        this.simpleName = simpleName;
        this.sqlType = sqlType;
    }

    Table getTable() {
        return table;
    }

    String getSqlType() {
        return sqlType;
    }

    public String getSimpleName() {
        return simpleName;
    }

    /**
     * @return {@code "table.column"}, unambiguous in queries that join several tables.
     */
    public String getQualifiedName() {
        return table.getName() + "." + simpleName;
    }

    /**
     * The provider returns every column under this name, for example {@code "beers__name"}. It has
     * no dot, because Android's {@code Cursor.getColumnIndex} drops everything up to the last dot.
     */
    String getAlias() {
        return table.getName() + "__" + simpleName;
    }

    @Override
    public int length() {
        return simpleName.length();
    }

    @Override
    public char charAt(final int index) {
        return simpleName.charAt(index);
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        return simpleName.subSequence(start, end);
    }

    @Override
    public String toString() {
        return simpleName;
    }

}
