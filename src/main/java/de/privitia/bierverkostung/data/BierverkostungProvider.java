package de.privitia.bierverkostung.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerStyleEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.java.util.Logger;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Serves the tables of {@link BierverkostungContract}. A table URI addresses all rows of a table,
 * a row URI (table URI plus the row's id) one row. Inserts and updates go to the row URI, whose id
 * becomes the row's "_id".
 * <p>
 * Queries join the rows a table refers to: a beer comes with its brewery, the brewery's country
 * and its style, a brewery with its country, a tasting with its beer and the beer's brewery,
 * country and style, and a beer photo with its photo file. Every column is returned under its
 * dot-free alias "table__column" (see {@code Column.getAlias()}), which {@link CursorReader}
 * reads. Selections and sort orders use qualified names where a join makes a simple name
 * ambiguous.
 * </p>
 */
@ThreadSafe
public final class BierverkostungProvider extends ContentProvider {

    private static final Logger LOGGER = Logger.forSimpleClassName(BierverkostungProvider.class);

    /**
     * A table's match code is its index in {@link #QUERIES}; its row URI's code adds this offset.
     */
    private static final int ROW = 100;

    private static final int SINGLE_COLUMN = 2 * ROW;

    private static final String JOIN = " JOIN ";

    private static final String LEFT_JOIN = " LEFT JOIN ";

    private static final List<JoinQuery> QUERIES = newJoinQueries();

    private static final UriMatcher URI_MATCHER = newUriMatcher();

    private BierverkostungDbHelper dbHelper;

    private static List<JoinQuery> newJoinQueries() {
        final String countryOfBrewery =
                join(LEFT_JOIN, BreweryEntry.COLUMN_COUNTRY_ID, CountryEntry.COLUMN_ID);
        final String breweryAndStyleOfBeer =
                join(LEFT_JOIN, BeerEntry.COLUMN_BREWERY_ID, BreweryEntry.COLUMN_ID)
                        + countryOfBrewery
                        + join(LEFT_JOIN, BeerEntry.COLUMN_STYLE_ID, BeerStyleEntry.COLUMN_ID);
        return Arrays.asList(
                new JoinQuery(CountryEntry.TABLE, ""),
                new JoinQuery(BreweryEntry.TABLE, countryOfBrewery, CountryEntry.TABLE),
                new JoinQuery(BeerStyleEntry.TABLE, ""),
                new JoinQuery(BeerEntry.TABLE, breweryAndStyleOfBeer, BreweryEntry.TABLE,
                        CountryEntry.TABLE, BeerStyleEntry.TABLE),
                new JoinQuery(TastingEntry.TABLE,
                        join(LEFT_JOIN, TastingEntry.COLUMN_BEER_ID, BeerEntry.COLUMN_ID)
                                + breweryAndStyleOfBeer,
                        BeerEntry.TABLE, BreweryEntry.TABLE, CountryEntry.TABLE,
                        BeerStyleEntry.TABLE),
                new JoinQuery(BeerPhotoFileEntry.TABLE, ""),
                new JoinQuery(BeerPhotoEntry.TABLE,
                        join(JOIN, BeerPhotoEntry.COLUMN_PHOTO_FILE_ID, BeerPhotoFileEntry.COLUMN_ID),
                        BeerPhotoFileEntry.TABLE));
    }

    private static String join(final String joinOperator, final Column<?> foreignKey,
            final Column<?> referencedColumn) {
        return joinOperator + referencedColumn.getTable().getName() + " ON "
                + foreignKey.getQualifiedName() + " = " + referencedColumn.getQualifiedName();
    }

    private static UriMatcher newUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // UriMatcher tries paths in the order they were added, so this one must precede the
        // tastings row path that would match it too.
        uriMatcher.addURI(BierverkostungContract.CONTENT_AUTHORITY,
                TastingEntry.CONTENT_URI_SINGLE_COLUMN.getPath().substring(1), SINGLE_COLUMN);
        for (int i = 0; i < QUERIES.size(); i++) {
            final String tableName = QUERIES.get(i).table.getName();
            uriMatcher.addURI(BierverkostungContract.CONTENT_AUTHORITY, tableName, i);
            uriMatcher.addURI(BierverkostungContract.CONTENT_AUTHORITY, tableName + "/*", ROW + i);
        }
        return uriMatcher;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new BierverkostungDbHelper(getContext());
        return true;
    }

    /**
     * Foreign keys are switched on only here, after the helper has created or upgraded the
     * database, because the upgrade drops and recreates referenced tables.
     */
    private SQLiteDatabase getDatabase() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.setForeignKeyConstraintsEnabled(true);
        return db;
    }

    /**
     * The provider is not exported and no intent is resolved by its URIs, so no MIME type is asked
     * for.
     */
    @Nullable
    @Override
    public String getType(@Nonnull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@Nonnull final Uri uri, @Nullable final String[] projection,
            @Nullable final String selection, @Nullable final String[] selectionArgs,
            @Nullable final String sortOrder) {
        final Cursor cursor;
        if (SINGLE_COLUMN == URI_MATCHER.match(uri)) {
            cursor = queryDistinctValues(projection, selection, selectionArgs, sortOrder);
        } else {
            final int match = matchTableOrRow(uri);
            final JoinQuery joinQuery = QUERIES.get(match % ROW);
            final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(joinQuery.tables);
            queryBuilder.setProjectionMap(joinQuery.projectionMap);
            cursor = queryBuilder.query(getDatabase(), projection,
                    restrictToRow(match, joinQuery.table, selection),
                    restrictToRow(match, uri, selectionArgs), null, null, sortOrder);
        }
        // A joined row changes with the rows of other tables too, so every change notifies it.
        cursor.setNotificationUri(getContext().getContentResolver(),
                BierverkostungContract.BASE_CONTENT_URI);
        return cursor;
    }

    /**
     * The only projection element is the simple name of a tastings column.
     */
    private Cursor queryDistinctValues(@Nullable final String[] projection,
            @Nullable final String selection, @Nullable final String[] selectionArgs,
            @Nullable final String sortOrder) {
        final Column<?> column = TastingEntry.TABLE.getColumnOrThrow(projection[0]);
        final String notNull = column.getSimpleName() + " IS NOT NULL";
        return getDatabase().query(true, TastingEntry.TABLE.getName(),
                new String[] {column.getSimpleName()},
                (selection == null) ? notNull : notNull + " AND (" + selection + ")",
                selectionArgs, null, null, sortOrder, null);
    }

    @Nullable
    @Override
    public Uri insert(@Nonnull final Uri uri, @Nullable final ContentValues values) {
        final int match = matchTableOrRow(uri);
        final Table table = QUERIES.get(match % ROW).table;
        final ContentValues rowValues = withRowId(match, uri, values);
        // SQLiteDatabase.insert gives -1 if a constraint fails; the row is not inserted then.
        if (getDatabase().insert(table.getName(), null, rowValues) < 0) {
            return null;
        }
        notifyChange(table);
        return Uri.withAppendedPath(table.getContentUri(), rowValues.getAsString("_id"));
    }

    @Override
    public int update(@Nonnull final Uri uri, @Nullable final ContentValues values,
            @Nullable final String selection, @Nullable final String[] selectionArgs) {
        final int match = matchTableOrRow(uri);
        final Table table = QUERIES.get(match % ROW).table;
        int count = 0;
        try {
            count = getDatabase().update(table.getName(), withRowId(match, uri, values),
                    restrictToRow(match, table, selection),
                    restrictToRow(match, uri, selectionArgs));
        } catch (final SQLiteConstraintException e) {
            LOGGER.warn("Update of <{0}> violates a constraint: {1}", uri, e.getMessage());
        }
        if (count > 0) {
            notifyChange(table);
        }
        return count;
    }

    /**
     * A beer's photo rows are deleted with the beer, since they only link the beer to its photo
     * files. A row that another row still refers to, for example a beer with tastings, is not
     * deleted, and then nothing is.
     */
    @Override
    public int delete(@Nonnull final Uri uri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        final int match = matchTableOrRow(uri);
        final Table table = QUERIES.get(match % ROW).table;
        final String where = restrictToRow(match, table, selection);
        final String[] whereArgs = restrictToRow(match, uri, selectionArgs);
        final SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            if (BeerEntry.TABLE == table) {
                db.delete(BeerPhotoEntry.TABLE.getName(), BeerPhotoEntry.COLUMN_BEER_ID
                        + " IN (SELECT " + BeerEntry.COLUMN_ID.getQualifiedName() + " FROM "
                        + table.getName() + ((where == null) ? "" : " WHERE " + where) + ")",
                        whereArgs);
            }
            count = db.delete(table.getName(), where, whereArgs);
            db.setTransactionSuccessful();
        } catch (final SQLiteConstraintException e) {
            LOGGER.warn("Deletion of <{0}> violates a constraint: {1}", uri, e.getMessage());
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(table);
        }
        return count;
    }

    private static int matchTableOrRow(final Uri uri) {
        final int match = URI_MATCHER.match(uri);
        if ((match < 0) || (SINGLE_COLUMN == match)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return match;
    }

    @Nullable
    private static String restrictToRow(final int match, final Table table,
            @Nullable final String selection) {
        if (match < ROW) {
            return selection;
        }
        final String rowSelection = table.getColumnOrThrow("_id").getQualifiedName() + " = ?";
        return (selection == null) ? rowSelection : rowSelection + " AND (" + selection + ")";
    }

    @Nullable
    private static String[] restrictToRow(final int match, final Uri uri,
            @Nullable final String[] selectionArgs) {
        if (match < ROW) {
            return selectionArgs;
        }
        final String[] args = new String[(selectionArgs == null) ? 1 : selectionArgs.length + 1];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    private static ContentValues withRowId(final int match, final Uri uri,
            @Nullable final ContentValues values) {
        final ContentValues result = (values == null) ? new ContentValues() : new ContentValues(values);
        if (ROW <= match) {
            result.put("_id", uri.getLastPathSegment());
        }
        return result;
    }

    private void notifyChange(final Table table) {
        getContext().getContentResolver().notifyChange(table.getContentUri(), null);
    }

    /**
     * The FROM clause and the aliased columns of the query on one table.
     */
    @Immutable
    private static final class JoinQuery {

        private final Table table;

        private final String tables;

        /**
         * Maps each alias to "table.column AS alias", for the table and the joined tables.
         */
        private final Map<String, String> projectionMap = new LinkedHashMap<>();

        private JoinQuery(final Table table, final String joins, final Table... joinedTables) {
            this.table = table;
            tables = table.getName() + joins;
            putColumns(table);
            for (final Table joinedTable : joinedTables) {
                putColumns(joinedTable);
            }
        }

        private void putColumns(final Table table) {
            for (final Column<?> column : table.getColumns()) {
                projectionMap.put(column.getAlias(),
                        column.getQualifiedName() + " AS " + column.getAlias());
            }
        }

    }

}
