/*
 * Tests the database helper in two ways. The first test checks that a new database has every
 * contract table, with the contract's columns in their declared order. The second test writes a
 * version-1 file by hand, with integer ids and references between its tables. It then opens the
 * file through the provider and checks that the upgrade keeps each value and link, gives rows UUID
 * ids and a revision of 0, and adds the photo tables.
 */
package de.privitia.bierverkostung.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerStyleEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BierverkostungDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newDatabaseHasEveryTableWithTheContractsColumns() {
        // With no file present, opening the database through the helper creates the whole schema.
        final SQLiteDatabase db = new BierverkostungDbHelper(context).getReadableDatabase();
        for (final Table table : Arrays.asList(CountryEntry.TABLE, BreweryEntry.TABLE,
                BeerStyleEntry.TABLE, BeerEntry.TABLE, TastingEntry.TABLE, BeerPhotoFileEntry.TABLE,
                BeerPhotoEntry.TABLE)) {
            // The expected names come from the contract's column list, in the order it declares
            // them.
            final List<String> expected = new ArrayList<>();
            for (final Column<?> column : table.getColumns()) {
                expected.add(column.getSimpleName());
            }
            final List<String> actual = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.getName() + ")", null)) {
                while (cursor.moveToNext()) {
                    actual.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
            // Comparing the two lists checks the order of the columns as well as their names; the
            // table name in the message shows which table differs.
            assertEquals(table.getName(), expected, actual);
        }
        db.close();
    }

    /**
     * The provider opens the version-1 file, so the upgraded rows are read back through its joins:
     * a tasting row carries its beer, the beer's brewery and style and the brewery's country.
     */
    @Test
    public void versionOneDatabaseIsUpgradedWithItsRowsAndReferences() {
        // The hand-built file takes the name the provider opens, so the provider's helper finds
        // this file instead of creating a new one.
        final File file = context.getDatabasePath("bierverkostung.db");
        // The databases directory may not exist yet, because no helper has run in this test.
        file.getParentFile().mkdirs();
        // The file is opened directly, so none of the helper's create or upgrade code runs on it.
        final SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE countries (_id INTEGER PRIMARY KEY, name TEXT)");
        v1.execSQL("CREATE TABLE breweries (_id INTEGER PRIMARY KEY, name TEXT, location TEXT, "
                + "country_id INTEGER)");
        v1.execSQL("CREATE TABLE beer_styles (_id INTEGER PRIMARY KEY, name TEXT)");
        v1.execSQL("CREATE TABLE beers (_id INTEGER PRIMARY KEY, name TEXT, brewery_id INTEGER, "
                + "style_id INTEGER, original_wort REAL, alcohol REAL, ibu INTEGER, "
                + "ingredients TEXT, specifics TEXT, notes TEXT)");
        v1.execSQL("CREATE TABLE tastings (_id INTEGER PRIMARY KEY, date TEXT, location TEXT, "
                + "beer_id INTEGER, beer_colour TEXT, beer_colour_description TEXT, "
                + "colour_ebc INTEGER, clarity_description TEXT, foam_colour TEXT, "
                + "foam_structure TEXT, foam_stability INTEGER, fruit_description TEXT, "
                + "fruit_rating INTEGER, flower_description TEXT, flower_rating INTEGER, "
                + "vegetal_description TEXT, vegetal_rating INTEGER, spicy_description TEXT, "
                + "spicy_rating INTEGER, warmth_minted_description TEXT, "
                + "warmth_minted_rating INTEGER, biological_description TEXT, "
                + "biological_rating INTEGER, bitterness_bitterness INTEGER, "
                + "sweetness_rating INTEGER, acidity_rating INTEGER, mouthfeel_description TEXT, "
                + "full_bodied_rating INTEGER, body_description TEXT, "
                + "aftertaste_description TEXT, aftertaste_rating INTEGER, "
                + "food_recommendation TEXT, total_impression_description TEXT, "
                + "total_impression_rating INTEGER)");
        // The rows link through integer ids: the tasting refers to beer 9, the beer to brewery 3
        // and style 5, and the brewery to country 7. Each link is checked through the joins after
        // the upgrade.
        v1.execSQL("INSERT INTO countries (_id, name) VALUES (?, ?)", new Object[] {7, "Germany"});
        v1.execSQL("INSERT INTO breweries (_id, name, location, country_id) VALUES (?, ?, ?, ?)",
                new Object[] {3, "Augustiner", "Munich", 7});
        // This brewery is given no country_id, to check that a missing reference stays NULL after
        // the upgrade.
        v1.execSQL("INSERT INTO breweries (_id, name) VALUES (?, ?)", new Object[] {4, "Nameless"});
        v1.execSQL("INSERT INTO beer_styles (_id, name) VALUES (?, ?)", new Object[] {5, "Helles"});
        v1.execSQL("INSERT INTO beers (_id, name, brewery_id, style_id, original_wort, alcohol, ibu, "
                + "notes) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {9, "Edelstoff", 3, 5, 12.5, 5.6, 20, "golden"});
        // The old bitterness_bitterness value, 3, is read back below as COLUMN_BITTERNESS_RATING.
        v1.execSQL("INSERT INTO tastings (_id, date, location, beer_id, bitterness_bitterness, "
                + "total_impression_rating) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {1, "2017-06-01", "Garden", 9, 3, 4});
        // Setting user_version to 1 makes the helper run its upgrade rather than create the
        // schema.
        v1.setVersion(1);
        // The file is closed before the provider opens it.
        v1.close();

        final ContentResolver resolver = context.getContentResolver();
        // This first query through the provider opens the file and so triggers the upgrade.
        try (Cursor cursor = resolver.query(TastingEntry.TABLE.getContentUri(), null, null, null,
                null)) {
            assertEquals(1, cursor.getCount());
            final CursorReader tasting = CursorReader.of(cursor);
            // fromString throws if the upgraded id is not a UUID, which fails the test.
            UUID.fromString(tasting.getString(TastingEntry.COLUMN_ID));
            assertEquals(0, tasting.getInt(TastingEntry.COLUMN_REVISION));
            assertEquals("2017-06-01", tasting.getString(TastingEntry.COLUMN_DATE));
            assertEquals(3, tasting.getInt(TastingEntry.COLUMN_BITTERNESS_RATING));
            assertEquals(4, tasting.getInt(TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING));
            assertEquals("Edelstoff", tasting.getString(BeerEntry.COLUMN_NAME));
            // The REAL value 12.5 reads back as the string "12.5".
            assertEquals("12.5", tasting.getString(BeerEntry.COLUMN_ORIGINAL_WORT));
            assertEquals(20, tasting.getInt(BeerEntry.COLUMN_IBU));
            assertEquals("golden", tasting.getString(BeerEntry.COLUMN_NOTES));
            assertEquals("Augustiner", tasting.getString(BreweryEntry.COLUMN_NAME));
            assertEquals("Munich", tasting.getString(BreweryEntry.COLUMN_LOCATION));
            assertEquals("Germany", tasting.getString(CountryEntry.COLUMN_NAME));
            assertEquals("Helles", tasting.getString(BeerStyleEntry.COLUMN_NAME));
        }
        // The nameless brewery is picked by its name, because its id is no longer the integer 4.
        final Selection nameless = Selection.where(BreweryEntry.COLUMN_NAME).is("Nameless").build();
        try (Cursor cursor = resolver.query(BreweryEntry.TABLE.getContentUri(), null,
                nameless.getSelectionString(), nameless.getSelectionArgs(), null)) {
            assertEquals(1, cursor.getCount());
            // A missing reference stays null after the upgrade.
            assertNull(CursorReader.of(cursor).getString(BreweryEntry.COLUMN_COUNTRY_ID));
        }
        // The photo tables are new in version 2; querying their join fails if they are missing.
        resolver.query(BeerPhotoEntry.TABLE.getContentUri(), null, null, null, null).close();
    }

}
