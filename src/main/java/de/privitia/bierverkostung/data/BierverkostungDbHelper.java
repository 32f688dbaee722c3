/*
 * Builds and migrates the SQLite database of beers, breweries, countries, beer styles, tastings
 * and beer photos through Android's SQLiteOpenHelper at schema version 2. A new database gets all
 * seven tables from onCreate. A database at version 1 goes through onUpgrade, which rebuilds five
 * existing tables and then adds the two photo tables. Each rebuild is a RecreateTableWithV2Schema
 * subclass that copies a table aside, recreates it and copies its rows back, replacing integer ids
 * with random UUIDs. One IdMigrationMapping instance is shared by all rebuilds, so later tables
 * can translate their foreign key values into the ids already given to the rows they point to,
 * which makes the rebuild order binding.
 */
package de.privitia.bierverkostung.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerStyleEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The Bierverkostung database helper manages the database and its tables.
 */
@NotThreadSafe
final class BierverkostungDbHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which opens or creates the database under this name.
     */
    private static final String DATABASE_NAME = "bierverkostung.db";

    /**
     * Constructs a database helper for the bierverkostung database.
     *
     * @param context The context where the database is opened.
     */
    public BierverkostungDbHelper(final Context context) {
        // The trailing 2 is the schema version. SQLiteOpenHelper compares it with the version
        // stored in the file and calls onCreate for a new file or onUpgrade when the stored
        // version is lower. The null argument selects the default cursor factory.
        super(Conditions.isNotNull(context, "context"), DATABASE_NAME, null,
                2);
    }

    /**
     * Runs for an empty database. Each table is created after the tables its foreign keys name:
     * countries before breweries, breweries and styles before beers, beers before tastings, and
     * beers and photo files before photos.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        createCountriesTable(db);
        createBreweriesTable(db);
        createBeerStylesTable(db);
        createBeersTable(db);
        createTastingsTable(db);
        createBeerPhotoFilesTable(db);
        createBeerPhotosTable(db);
    }

    /**
     * Country schema with an id primary key, a revision, and a name that must be present and
     * unique, so a second insert of the same name fails on the UNIQUE constraint. onCreate and the
     * version 2 rebuild both call this method, so both paths produce the same table.
     */
    private static void createCountriesTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(CountryEntry.TABLE)
                        .withPrimaryKeyColumn(CountryEntry.COLUMN_ID)
                        .withColumn(CountryEntry.COLUMN_REVISION)
                        .withColumn(CountryEntry.COLUMN_NAME, Constraint.UNIQUE,
                                Constraint.NOT_NULL)
                        .toString());
    }

    /**
     * Brewery schema in which the name is required but not unique, so two breweries may share a
     * name. The country id is a nullable column tied to the countries id by a foreign key.
     */
    private static void createBreweriesTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(BreweryEntry.TABLE)
                        .withPrimaryKeyColumn(BreweryEntry.COLUMN_ID)
                        .withColumn(BreweryEntry.COLUMN_REVISION)
                        .withColumn(BreweryEntry.COLUMN_NAME, Constraint.NOT_NULL)
                        .withColumn(BreweryEntry.COLUMN_LOCATION)
                        .withColumn(BreweryEntry.COLUMN_COUNTRY_ID)
                        .withForeignKey(BreweryEntry.COLUMN_COUNTRY_ID,
                                CountryEntry.COLUMN_ID)
                        .toString());
    }

    /**
     * Same shape as the countries table: a style name is required and may appear only once.
     */
    private static void createBeerStylesTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(BeerStyleEntry.TABLE)
                        .withPrimaryKeyColumn(BeerStyleEntry.COLUMN_ID)
                        .withColumn(BeerStyleEntry.COLUMN_REVISION)
                        .withColumn(BeerStyleEntry.COLUMN_NAME, Constraint.UNIQUE,
                                Constraint.NOT_NULL)
                        .toString());
    }

    /**
     * Beer schema in which only the name is required. The brewery and style references are
     * nullable foreign keys, and original wort, alcohol and IBU carry no constraints here.
     */
    private static void createBeersTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(BeerEntry.TABLE)
                        .withPrimaryKeyColumn(BeerEntry.COLUMN_ID)
                        .withColumn(BeerEntry.COLUMN_REVISION)
                        .withColumn(BeerEntry.COLUMN_NAME, Constraint.NOT_NULL)
                        .withColumn(BeerEntry.COLUMN_BREWERY_ID)
                        .withColumn(BeerEntry.COLUMN_STYLE_ID)
                        .withColumn(BeerEntry.COLUMN_ORIGINAL_WORT)
                        .withColumn(BeerEntry.COLUMN_ALCOHOL)
                        .withColumn(BeerEntry.COLUMN_IBU)
                        .withColumn(BeerEntry.COLUMN_INGREDIENTS)
                        .withColumn(BeerEntry.COLUMN_SPECIFICS)
                        .withColumn(BeerEntry.COLUMN_NOTES)
                        .withForeignKey(BeerEntry.COLUMN_STYLE_ID,
                                BeerStyleEntry.COLUMN_ID)
                        .withForeignKey(BeerEntry.COLUMN_BREWERY_ID,
                                BreweryEntry.COLUMN_ID)
                        .toString());
    }

    /**
     * Tasting schema in which no column other than the id has a constraint, and the beer reference
     * is the only foreign key. RecreateTastingsTable copies these columns one by one, so a column
     * added here also needs a matching line there to carry data across the 1 to 2 migration.
     */
    private static void createTastingsTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(TastingEntry.TABLE)
                        .withPrimaryKeyColumn(TastingEntry.COLUMN_ID)
                        .withColumn(TastingEntry.COLUMN_REVISION)
                        .withColumn(TastingEntry.COLUMN_DATE)
                        .withColumn(TastingEntry.COLUMN_LOCATION)
                        .withColumn(TastingEntry.COLUMN_BEER_ID)
                        .withColumn(TastingEntry.COLUMN_BEER_COLOUR)
                        .withColumn(TastingEntry.COLUMN_BEER_COLOUR_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_COLOUR_EBC)
                        .withColumn(TastingEntry.COLUMN_CLARITY_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_FOAM_COLOUR)
                        .withColumn(TastingEntry.COLUMN_FOAM_STRUCTURE)
                        .withColumn(TastingEntry.COLUMN_FOAM_STABILITY)
                        .withColumn(TastingEntry.COLUMN_FRUIT_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_FRUIT_RATING)
                        .withColumn(TastingEntry.COLUMN_FLOWER_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_FLOWER_RATING)
                        .withColumn(TastingEntry.COLUMN_VEGETAL_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_VEGETAL_RATING)
                        .withColumn(TastingEntry.COLUMN_SPICY_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_SPICY_RATING)
                        .withColumn(TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_WARMTH_MINTED_RATING)
                        .withColumn(TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_BIOLOGICAL_RATING)
                        .withColumn(TastingEntry.COLUMN_BITTERNESS_RATING)
                        .withColumn(TastingEntry.COLUMN_SWEETNESS_RATING)
                        .withColumn(TastingEntry.COLUMN_ACIDITY_RATING)
                        .withColumn(TastingEntry.COLUMN_MOUTHFEEL_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_FULL_BODIED_RATING)
                        .withColumn(TastingEntry.COLUMN_BODY_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_AFTERTASTE_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_AFTERTASTE_RATING)
                        .withColumn(TastingEntry.COLUMN_FOOD_RECOMMENDATION)
                        .withColumn(TastingEntry.COLUMN_TOTAL_IMPRESSION_DESCRIPTION)
                        .withColumn(TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING)
                        .withForeignKey(TastingEntry.COLUMN_BEER_ID,
                                BeerEntry.COLUMN_ID).toString());
    }

    /**
     * Photo file schema in which each file name is required and unique. The upgrade path creates
     * this table directly instead of rebuilding it, so it starts empty there.
     */
    private static void createBeerPhotoFilesTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(BeerPhotoFileEntry.TABLE)
                        .withPrimaryKeyColumn(BeerPhotoFileEntry.COLUMN_ID)
                        .withColumn(BeerPhotoFileEntry.COLUMN_REVISION)
                        .withColumn(BeerPhotoFileEntry.COLUMN_NAME, Constraint.UNIQUE,
                                Constraint.NOT_NULL)
                        .toString());
    }

    /**
     * Link table between beers and photo files. Both references are required and each is a foreign
     * key, so a photo row cannot omit either side. Both onCreate and onUpgrade create it after the
     * two tables it refers to.
     */
    private static void createBeerPhotosTable(final SQLiteDatabase db) {
        db.execSQL(
                CreateTableSqlBuilder.newInstance(BeerPhotoEntry.TABLE)
                        .withPrimaryKeyColumn(BeerPhotoEntry.COLUMN_ID)
                        .withColumn(BeerPhotoEntry.COLUMN_REVISION)
                        .withColumn(BeerPhotoEntry.COLUMN_BEER_ID, Constraint.NOT_NULL)
                        .withColumn(BeerPhotoEntry.COLUMN_PHOTO_FILE_ID,
                                Constraint.NOT_NULL)
                        .withForeignKey(BeerPhotoEntry.COLUMN_BEER_ID,
                                BeerEntry.COLUMN_ID)
                        .withForeignKey(BeerPhotoEntry.COLUMN_PHOTO_FILE_ID,
                                BeerPhotoFileEntry.COLUMN_ID)
                        .toString());
    }

    /**
     * Acts only on the step from version 1 to version 2; any other pair of versions leaves the
     * database untouched. The five existing tables are rebuilt first, and the two photo tables are
     * then added.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        if (1 == oldVersion && 2 == newVersion) {
            recreateTablesWithChangedSchema(db);
            createBeerPhotoFilesTable(db);
            createBeerPhotosTable(db);
        }
    }

    /**
     * Rebuilds the five version 1 tables with foreign key enforcement switched off, so dropping
     * and recreating a referenced table does not clash with references from tables still waiting
     * for their rebuild. A single IdMigrationMapping is created here and passed to every rebuild.
     * Each rebuild records the UUIDs it hands out and reads the UUIDs recorded by the rebuilds
     * before it.
     */
    private static void recreateTablesWithChangedSchema(
            final SQLiteDatabase db) {
        disableForeignKeyPragma(db);
        final IdMigrationMapping idMigrationMapping = IdMigrationMapping
                .getInstance();
        // Countries go first because breweries look up country ids in the mapping. If these two
        // calls were swapped, every brewery would lose its country reference, because the lookup
        // would find no countries entry yet.
        new RecreateCountriesTable(db, idMigrationMapping).run();
        new RecreateBreweriesTable(db, idMigrationMapping).run();
        // Styles and breweries must both be recorded before beers, whose style and brewery ids are
        // translated through them.
        new RecreateBeerStylesTable(db, idMigrationMapping).run();
        new RecreateBeersTable(db, idMigrationMapping).run();
        // Tastings come last because their beer id is translated through the beer entries recorded
        // by the previous call.
        new RecreateTastingsTable(db, idMigrationMapping).run();
        // Enforcement is switched back on only after all five rebuilds, when each copied reference
        // has either been rewritten to a new UUID or left out of its row.
        enableForeignKeyPragma(db);
    }

    private static void disableForeignKeyPragma(final SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=OFF");
    }

    private static void enableForeignKeyPragma(final SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Holds the SQL constraint keywords passed to the table builder as plain strings.
     */
    @Immutable
    private static final class Constraint {

        private static final String NOT_NULL = "NOT NULL";

        private static final String UNIQUE = "UNIQUE";

        private Constraint() {
            // Throwing here, in addition to the constructor being private, blocks instantiation
            // even through reflection.
            throw new AssertionError();
        }

    }

    /**
     * Template for rebuilding one table. run drives a fixed sequence of copy, drop, create, refill
     * and drop, while a subclass supplies the new schema and the row conversion.
     */
    @NotThreadSafe
    private abstract static class RecreateTableWithV2Schema
            implements
                Runnable {

        private final SQLiteDatabase db;

        /**
         * Supplies the name of the real table, the base of the temporary copy's name and the key
         * under which new ids are recorded.
         */
        private final Table table;

        /**
         * The same instance is shared with every other rebuild of the upgrade. This rebuild writes
         * one entry per row of its own table, and its subclass reads entries written by earlier
         * rebuilds.
         */
        private final IdMigrationMapping idMigrationMapping;

        protected RecreateTableWithV2Schema(final SQLiteDatabase db,
                final Table table,
                final IdMigrationMapping idMigrationMapping) {
            super();
            this.db = db;
            this.table = table;
            this.idMigrationMapping = idMigrationMapping;
        }

        @Override
        public void run() {
            // The rows are copied aside before the drop, because the drop would otherwise lose
            // them. The original is dropped before the new table is created because the new table
            // reuses the same name.
            final String tmpTableName = createTemporaryCopyOfOldTable();
            dropTable(table.getName());
            createNewTableWithV2Schema(db);
            insertDataFromTemporaryCopyToNewTableV2(tmpTableName);
            // The temporary copy is removed only after every row has been read back into the new
            // table.
            dropTable(tmpTableName);
        }

        /**
         * CREATE TABLE ... AS SELECT copies column names and data but not keys or constraints.
         * That is enough for a holding table that is only read back and then dropped. An existing
         * table named tmp_ plus the table name would make this statement fail.
         */
        private String createTemporaryCopyOfOldTable() {
            final String tmpTableName = "tmp_" + table.getName();
            db.execSQL(MessageFormat.format(
                    "CREATE TABLE {0} AS SELECT * FROM {1};", tmpTableName,
                    table.getName()));
            return tmpTableName;
        }

        /**
         * Drops either the original table or the temporary copy; the name is placed into the SQL
         * text as given.
         */
        private void dropTable(final String tableName) {
            db.execSQL(MessageFormat.format("DROP TABLE {0};", tableName));
        }

        /**
         * Reads every row of the temporary copy and inserts each one into the rebuilt table. A
         * null cursor is treated as an empty table, and the finally block closes the cursor even
         * when an insert throws.
         */
        private void insertDataFromTemporaryCopyToNewTableV2(
                final String tableName) {
            final String query = MessageFormat.format("SELECT * FROM {0}",
                    tableName);
            final Cursor cursor = db.rawQuery(query, null);
            if (cursor == null) {
                return;
            }
            try {
                while (cursor.moveToNext()) {
                    insertDataFromTemporaryCopyToNewTableV2(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Converts one old row and inserts it into the real table. _revision is set to 0 after the
         * subclass has built its values, so every migrated row starts at revision 0 whatever the
         * old data held.
         */
        private void insertDataFromTemporaryCopyToNewTableV2(
                final Cursor cursor) {
            final ContentValues contentValues = getContentValues(cursor,
                    idMigrationMapping);
            contentValues.put("_revision", 0);
            db.insert(table.getName(), null, contentValues);
        }

        /**
         * Must create the table under the name given to the constructor, because the refill
         * inserts into that name.
         */
        protected abstract void createNewTableWithV2Schema(SQLiteDatabase db);

        /**
         * Builds the new row's values from the cursor's current row. Each subclass calls
         * getNewIdAsString once per row to get the new id and uses the mapping to translate
         * foreign keys.
         */
        protected abstract ContentValues getContentValues(Cursor cursor,
                IdMigrationMapping idMigrationMapping);

        /**
         * Reads the current row's old integer _id, records a new random UUID for it under this
         * table and returns that UUID as text for the new primary key. A second call for the same
         * row would replace the first UUID in the mapping, so later tables would point at an id
         * that was never inserted.
         */
        protected String getNewIdAsString(final Cursor oldCursor) {
            return String.valueOf(idMigrationMapping.putMapping(table,
                    oldCursor
                            .getInt(oldCursor.getColumnIndex("_id"))));
        }

    }

    /**
     * Keeps only each style's name next to its new UUID. Beers later read these mapping entries to
     * translate their style ids.
     */
    @NotThreadSafe
    private static final class RecreateBeerStylesTable
            extends
                RecreateTableWithV2Schema {

        private RecreateBeerStylesTable(final SQLiteDatabase db,
                final IdMigrationMapping idMigrationMapping) {
            super(db, BeerStyleEntry.TABLE, idMigrationMapping);
        }

        @Override
        protected void createNewTableWithV2Schema(final SQLiteDatabase db) {
            createBeerStylesTable(db);
        }

        @Override
        protected ContentValues getContentValues(final Cursor oldCursor,
                final IdMigrationMapping idMigrationMapping) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_id", getNewIdAsString(oldCursor));
            contentValues.put(BeerStyleEntry.COLUMN_NAME.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BeerStyleEntry.COLUMN_NAME.getSimpleName())));
            return contentValues;
        }

    }

    /**
     * Carries over only the country name next to the new UUID. Because countries are rebuilt
     * first, their mapping entries are complete before breweries look them up.
     */
    @NotThreadSafe
    private static final class RecreateCountriesTable
            extends
                RecreateTableWithV2Schema {

        private RecreateCountriesTable(final SQLiteDatabase db,
                final IdMigrationMapping idMigrationMapping) {
            super(db, CountryEntry.TABLE, idMigrationMapping);
        }

        @Override
        protected void createNewTableWithV2Schema(final SQLiteDatabase db) {
            createCountriesTable(db);
        }

        @Override
        protected ContentValues getContentValues(final Cursor oldCursor,
                final IdMigrationMapping idMigrationMapping) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_id", getNewIdAsString(oldCursor));
            contentValues.put(CountryEntry.COLUMN_NAME.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(CountryEntry.COLUMN_NAME.getSimpleName())));
            return contentValues;
        }

    }

    /**
     * Copies each brewery's name and location and translates its country reference through the
     * mapping.
     */
    @NotThreadSafe
    private static final class RecreateBreweriesTable
            extends
                RecreateTableWithV2Schema {

        private RecreateBreweriesTable(final SQLiteDatabase db,
                final IdMigrationMapping idMigrationMapping) {
            super(db, BreweryEntry.TABLE, idMigrationMapping);
        }

        @Override
        protected void createNewTableWithV2Schema(final SQLiteDatabase db) {
            createBreweriesTable(db);
        }

        @Override
        protected ContentValues getContentValues(final Cursor oldCursor,
                final IdMigrationMapping idMigrationMapping) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_id", getNewIdAsString(oldCursor));
            contentValues.put(BreweryEntry.COLUMN_NAME.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BreweryEntry.COLUMN_NAME.getSimpleName())));
            contentValues.put(BreweryEntry.COLUMN_LOCATION.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BreweryEntry.COLUMN_LOCATION.getSimpleName())));
            final String columnNameCountryId = BreweryEntry.COLUMN_COUNTRY_ID.getSimpleName();
            // An old country id with no recorded UUID adds nothing to the content values, so the
            // insert leaves that column out. For example, if country row 3 was given UUID u, a
            // brewery holding country id 3 is written with the text form of u.
            idMigrationMapping
                    .getNewIdForOldId(CountryEntry.TABLE,
                            oldCursor.getInt(oldCursor
                                    .getColumnIndex(columnNameCountryId)))
                    .map(String::valueOf).ifPresent(
                            s -> contentValues.put(columnNameCountryId, s));
            return contentValues;
        }

    }

    /**
     * Copies each beer and translates both its brewery and its style reference through the
     * mapping.
     */
    @NotThreadSafe
    private static final class RecreateBeersTable
            extends
                RecreateTableWithV2Schema {

        private RecreateBeersTable(final SQLiteDatabase db,
                final IdMigrationMapping idMigrationMapping) {
            super(db, BeerEntry.TABLE, idMigrationMapping);
        }

        @Override
        protected void createNewTableWithV2Schema(final SQLiteDatabase db) {
            createBeersTable(db);
        }

        @Override
        protected ContentValues getContentValues(final Cursor oldCursor,
                final IdMigrationMapping idMigrationMapping) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_id", getNewIdAsString(oldCursor));
            contentValues.put(BeerEntry.COLUMN_NAME.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_NAME.getSimpleName())));
            final String columnNameBreweryId = BeerEntry.COLUMN_BREWERY_ID.getSimpleName();
            // The brewery and style ids are translated the same way as a brewery's country id, and
            // unmapped values are left out.
            idMigrationMapping
                    .getNewIdForOldId(BreweryEntry.TABLE,
                            oldCursor.getInt(oldCursor
                                    .getColumnIndex(columnNameBreweryId)))
                    .map(String::valueOf).ifPresent(
                            s -> contentValues.put(columnNameBreweryId, s));
            final String columnNameBeerStyleId = BeerEntry.COLUMN_STYLE_ID.getSimpleName();
            idMigrationMapping
                    .getNewIdForOldId(BeerStyleEntry.TABLE,
                            oldCursor.getInt(oldCursor
                                    .getColumnIndex(columnNameBeerStyleId)))
                    .map(String::valueOf).ifPresent(
                            s -> contentValues.put(columnNameBeerStyleId, s));
            // Original wort and alcohol are read as doubles and stored as their decimal text, so
            // 5.2 becomes the string 5.2. IBU is read and stored as an integer.
            contentValues.put(BeerEntry.COLUMN_ORIGINAL_WORT.getSimpleName(),
                    String.valueOf(oldCursor.getDouble(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_ORIGINAL_WORT.getSimpleName()))));
            contentValues.put(BeerEntry.COLUMN_ALCOHOL.getSimpleName(),
                    String.valueOf(oldCursor.getDouble(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_ALCOHOL.getSimpleName()))));
            contentValues.put(BeerEntry.COLUMN_IBU.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_IBU.getSimpleName())));
            contentValues.put(BeerEntry.COLUMN_INGREDIENTS.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_INGREDIENTS.getSimpleName())));
            contentValues.put(BeerEntry.COLUMN_SPECIFICS.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_SPECIFICS.getSimpleName())));
            contentValues.put(BeerEntry.COLUMN_NOTES.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(BeerEntry.COLUMN_NOTES.getSimpleName())));
            return contentValues;
        }

    }

    /**
     * Copies every tasting column into the new schema and translates the beer reference.
     * Descriptions are read as text; ratings, EBC colour and foam stability are read as integers.
     */
    @NotThreadSafe
    private static final class RecreateTastingsTable
            extends
                RecreateTableWithV2Schema {

        private RecreateTastingsTable(final SQLiteDatabase db,
                final IdMigrationMapping idMigrationMapping) {
            super(db, TastingEntry.TABLE, idMigrationMapping);
        }

        @Override
        protected void createNewTableWithV2Schema(final SQLiteDatabase db) {
            createTastingsTable(db);
        }

        @Override
        protected ContentValues getContentValues(final Cursor oldCursor,
                final IdMigrationMapping idMigrationMapping) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_id", getNewIdAsString(oldCursor));

            contentValues.put(TastingEntry.COLUMN_DATE.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_DATE.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_LOCATION.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_LOCATION.getSimpleName())));

            // A tasting whose old beer id has no UUID in the beer mapping keeps no beer reference
            // in the new table.
            final String columnNameBeerId = TastingEntry.COLUMN_BEER_ID.getSimpleName();
            idMigrationMapping
                    .getNewIdForOldId(BeerEntry.TABLE,
                            oldCursor.getInt(oldCursor
                                    .getColumnIndex(columnNameBeerId)))
                    .map(String::valueOf).ifPresent(
                            s -> contentValues.put(columnNameBeerId, s));

            contentValues.put(TastingEntry.COLUMN_BEER_COLOUR.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_BEER_COLOUR.getSimpleName())));

            contentValues.put(
                    TastingEntry.COLUMN_BEER_COLOUR_DESCRIPTION.getSimpleName(),
                    oldCursor
                            .getString(oldCursor
                                    .getColumnIndex(TastingEntry.COLUMN_BEER_COLOUR_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_COLOUR_EBC.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_COLOUR_EBC.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_CLARITY_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_CLARITY_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_FOAM_COLOUR.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_FOAM_COLOUR.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_FOAM_STRUCTURE.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_FOAM_STRUCTURE.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_FOAM_STABILITY.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_FOAM_STABILITY.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_FRUIT_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_FRUIT_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_FRUIT_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_FRUIT_RATING.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_FLOWER_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_FLOWER_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_FLOWER_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_FLOWER_RATING.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_VEGETAL_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_VEGETAL_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_VEGETAL_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_VEGETAL_RATING.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_SPICY_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_SPICY_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_SPICY_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_SPICY_RATING.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_WARMTH_MINTED_RATING.getSimpleName(),
                            oldCursor
                                    .getInt(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_WARMTH_MINTED_RATING.getSimpleName())));

            contentValues.put(
                    TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION.getSimpleName(),
                    oldCursor
                            .getString(oldCursor
                                    .getColumnIndex(TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_BIOLOGICAL_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_BIOLOGICAL_RATING.getSimpleName())));

            // The bitterness rating column had a different name in the old schema.
            contentValues.put(TastingEntry.COLUMN_BITTERNESS_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex("bitterness_bitterness")));

            contentValues.put(TastingEntry.COLUMN_SWEETNESS_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_SWEETNESS_RATING.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_ACIDITY_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_ACIDITY_RATING.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_MOUTHFEEL_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_MOUTHFEEL_DESCRIPTION.getSimpleName())));

            contentValues.put(
                    TastingEntry.COLUMN_FULL_BODIED_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_FULL_BODIED_RATING.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_BODY_DESCRIPTION.getSimpleName(),
                    oldCursor.getString(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_BODY_DESCRIPTION.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_AFTERTASTE_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_AFTERTASTE_DESCRIPTION.getSimpleName())));

            contentValues.put(
                    TastingEntry.COLUMN_AFTERTASTE_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_AFTERTASTE_RATING.getSimpleName())));

            contentValues.put(
                    TastingEntry.COLUMN_FOOD_RECOMMENDATION.getSimpleName(),
                    oldCursor
                            .getString(oldCursor
                                    .getColumnIndex(TastingEntry.COLUMN_FOOD_RECOMMENDATION.getSimpleName())));

            contentValues
                    .put(TastingEntry.COLUMN_TOTAL_IMPRESSION_DESCRIPTION.getSimpleName(),
                            oldCursor
                                    .getString(oldCursor
                                            .getColumnIndex(TastingEntry.COLUMN_TOTAL_IMPRESSION_DESCRIPTION.getSimpleName())));

            contentValues.put(TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING.getSimpleName(),
                    oldCursor.getInt(oldCursor
                            .getColumnIndex(TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING.getSimpleName())));
            return contentValues;
        }

    }

    /**
     * Records, per table name, which new UUID replaced each old integer id during one upgrade. The
     * entries live only in this object, so every rebuild that needs another table's ids must use
     * the same instance.
     */
    @NotThreadSafe
    private static final class IdMigrationMapping {

        /**
         * The outer key is the table name. The inner SparseArray maps an old int id to its new
         * UUID without boxing the keys.
         */
        private final Map<String, SparseArray<UUID>> mapping = new HashMap<>();

        /**
         * Returns a new, empty mapping on each call, so each upgrade starts with no entries.
         */
        static IdMigrationMapping getInstance() {
            return new IdMigrationMapping();
        }

        /**
         * Creates the per-table array on first use, then stores a fresh random UUID for the old id
         * and returns it. A repeat call with the same table and old id replaces the earlier UUID.
         * Unboxing a null oldId would throw a NullPointerException; the shown callers pass values
         * from Cursor.getInt, which cannot be null.
         */
        UUID putMapping(final Table table, final Integer oldId) {
            SparseArray<UUID> tableMapping = mapping.get(table.getName());
            if (tableMapping == null) {
                tableMapping = new SparseArray<>();
                mapping.put(table.getName(), tableMapping);
            }

            final UUID newId = UUID.randomUUID();
            tableMapping.put(oldId.intValue(), newId);
            return newId;
        }

        /**
         * Returns an empty Maybe when the table has no recorded entries yet or the old id was
         * never recorded. SparseArray.get returns null for a missing key, and ofNullable turns
         * that null into an empty result. For example, after countries 1 and 3 are recorded, a
         * lookup of country 2 comes back empty.
         */
        Maybe<UUID> getNewIdForOldId(final Table table, final Integer oldId) {
            final SparseArray<UUID> tableMapping = mapping.get(table.getName());
            if (tableMapping != null) {
                return Maybe.ofNullable(tableMapping.get(oldId.intValue()));
            }
            return Maybe.empty();
        }

    }

}
