/*
 * Tests the provider through the ContentResolver. It checks that rule-breaking writes change
 * nothing: a duplicate country name makes insert return null and update return 0, and an insert
 * into the single-column tasting URI throws. It also checks that a Selection built step by step
 * narrows the joined brewery rows, and that a foreign key keeps a referenced country until its
 * brewery is deleted.
 */
package de.privitia.bierverkostung.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.brewery.BreweryFactory;
import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.CountryFactory;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BierverkostungProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A duplicate name is refused without an exception, and the single-column URI takes no rows.
     */
    @Test
    public void constraintViolationsAndSingleColumnUriChangeNothing() {
        final Country germany = CountryFactory.newCountry("Germany");
        final Country austria = CountryFactory.newCountry("Austria");
        resolver.insert(germany.getContentUri(), germany.asContentValues());
        resolver.insert(austria.getContentUri(), austria.asContentValues());

        final Country twin = CountryFactory.newCountry("Germany");
        // A second country with the same name is refused, and insert returns null rather than
        // throwing.
        assertNull(resolver.insert(twin.getContentUri(), twin.asContentValues()));
        final ContentValues rename = new ContentValues();
        rename.put(CountryEntry.COLUMN_NAME.getSimpleName(), "Germany");
        // Renaming Austria to an existing name is refused in the same way, so zero rows are
        // updated.
        assertEquals(0, resolver.update(austria.getContentUri(), rename, null, null));
        try {
            // The IllegalArgumentException reaches the test through ContentResolver.insert.
            resolver.insert(TastingEntry.CONTENT_URI_SINGLE_COLUMN, new ContentValues());
            fail("insert into the single-column URI");
        } catch (final IllegalArgumentException expected) {
            // The URI serves queries only.
        }

        // Two rows show that the twin was not added, and with ascending names the first row is
        // still Austria, so the rename did not happen.
        try (Cursor cursor = resolver.query(CountryEntry.TABLE.getContentUri(), null, null, null,
                CountryEntry.COLUMN_NAME + " ASC")) {
            assertEquals(2, cursor.getCount());
            assertEquals("Austria", CursorReader.of(cursor).getString(CountryEntry.COLUMN_NAME));
        }
        // No tasting row exists, so the refused single-column insert left nothing behind.
        try (Cursor cursor = resolver.query(TastingEntry.TABLE.getContentUri(), null, null, null,
                null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /**
     * Conditions added through a kept step, as BreweryImporter adds them, all narrow the joined
     * brewery rows, whose name column is ambiguous without qualification.
     */
    @Test
    public void selectionNarrowsJoinedRowsByEveryCondition() {
        final Country germany = CountryFactory.newCountry("Germany");
        resolver.insert(germany.getContentUri(), germany.asContentValues());
        final Brewery wanted = BreweryFactory.newBrewery("Augustiner", "Munich", germany);
        // Each of the other two breweries shares the name and breaks exactly one later condition:
        // one has no country and one is in Salzburg. A single result therefore shows that both
        // added conditions apply.
        for (final Brewery brewery : new Brewery[] {wanted,
                BreweryFactory.newBrewery("Augustiner", "Munich", null),
                BreweryFactory.newBrewery("Augustiner", "Salzburg", germany)}) {
            resolver.insert(brewery.getContentUri(), brewery.asContentValues());
        }

        // The step is kept in a variable, and the return values of andWhere are ignored, so the
        // conditions only count if they build up on the step itself.
        final Selection.AppendWhereStep step = Selection.where(BreweryEntry.COLUMN_NAME)
                .is("Augustiner");
        step.andWhere(BreweryEntry.COLUMN_LOCATION).is("Munich");
        step.andWhere(BreweryEntry.COLUMN_COUNTRY_ID).is(germany.getId());
        final Selection selection = step.build();
        try (Cursor cursor = resolver.query(BreweryEntry.TABLE.getContentUri(), null,
                selection.getSelectionString(), selection.getSelectionArgs(), null)) {
            assertEquals(1, cursor.getCount());
            final CursorReader reader = CursorReader.of(cursor);
            // The id column comes back as text, so the brewery's id is compared in its string
            // form.
            assertEquals(wanted.getId().toString(), reader.getString(BreweryEntry.COLUMN_ID));
            // The country's name comes from the provider's join of the brewery row with its
            // country.
            assertEquals("Germany", reader.getString(CountryEntry.COLUMN_NAME));
        }
    }

    /**
     * Foreign keys hold: a country that a brewery refers to stays until the brewery is gone.
     */
    @Test
    public void referencedRowIsDeletedOnlyAfterItsReferrer() {
        final Country germany = CountryFactory.newCountry("Germany");
        resolver.insert(germany.getContentUri(), germany.asContentValues());
        final Brewery brewery = BreweryFactory.newBrewery("Augustiner", "Munich", germany);
        resolver.insert(brewery.getContentUri(), brewery.asContentValues());

        // While the brewery refers to Germany, the delete affects no rows.
        assertEquals(0, resolver.delete(germany.getContentUri(), null, null));
        assertEquals(1, resolver.delete(brewery.getContentUri(), null, null));
        // With its referrer gone, the same delete now removes the country.
        assertEquals(1, resolver.delete(germany.getContentUri(), null, null));
    }

}
