/*
 * Tests brewery editing end to end under Robolectric. Tests insert countries and breweries through
 * the content resolver, drive EditBreweryActivity or SelectBreweryActivity, and where needed read
 * the stored row back to compare it with what the screen returned. The save helper clicks save,
 * waits for the screen to finish and returns the brewery from its result; read rebuilds the stored
 * brewery from a provider query. The country choice from SelectCountryActivity is handed back to
 * the edit screen by hand, either from the real selection screen or as a prepared result intent.
 */
package de.privitia.bierverkostung.brewery;

import static de.privitia.bierverkostung.common.UiTestHelper.row;
import static de.privitia.bierverkostung.common.UiTestHelper.startNext;
import static de.privitia.bierverkostung.common.UiTestHelper.waitFor;
import static de.privitia.bierverkostung.common.UiTestHelper.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.CountryFactory;
import de.privitia.bierverkostung.country.SelectCountryActivity;
import de.privitia.bierverkostung.data.DataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The brewery jobs, run through EditBreweryActivity, SelectCountryActivity and the provider.
 */
@RunWith(RobolectricTestRunner.class)
public final class EditBreweryActivityTest
{

    /**
     * Shared by every test and by read, so inserts and queries go through the same application
     * provider.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserted at the start of each test that uses it, so stored breweries and the country list
     * can refer to it.
     */
    private final Country germany = CountryFactory.newCountry("Germany");

    @Test
    public void addsBreweryWithCountryChosenFromCountryList()
    {
        // The country must be stored first, or the country list would have no row to click.
        resolver.insert(germany.getContentUri(), germany.asContentValues());
        final EditBreweryActivity activity = Robolectric.buildActivity(EditBreweryActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edit_brewery_name_edit_text)).setText("Augustiner");
        ((TextView) activity.findViewById(R.id.edit_brewery_location_edit_text)).setText("Munich");
        final TextView country = activity.findViewById(R.id.edit_brewery_country_text_view);
        country.performClick();
        // Peeked rather than taken, leaving the started request in place; its intent is kept so
        // the selection result can be matched to it below.
        final Intent selectIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        final SelectCountryActivity select = startNext(activity, SelectCountryActivity.class);
        final RecyclerView countries = select.findViewById(R.id.select_country_recycler_view);
        waitForRows(countries, R.id.country_item_name_text_view, "Germany");
        row(countries, 0).itemView.performClick();
        // Hands the selection screen's result back to the edit screen, whose country field must
        // then show the chosen name.
        shadowOf(activity).receiveResult(selectIntent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertEquals("Germany", country.getText().toString());

        // added is what the screen returned and stored is the provider's copy, found by the same
        // content URI; the two must be equal, optional location and country included.
        final Brewery added = save(activity);
        final Brewery stored = read(added);
        assertEquals(added, stored);
        assertEquals("Augustiner", stored.getName());
        assertEquals("Munich", stored.getLocation().get());
        assertEquals(germany, stored.getCountry().get());
    }

    /**
     * The holder of a brewery with location and country is bound again to one without them.
     */
    @Test
    public void recycledRowOfBreweryListShowsNoEarlierLocationOrCountry()
    {
        resolver.insert(germany.getContentUri(), germany.asContentValues());
        for (final Brewery brewery : new Brewery[] {BreweryFactory.newBrewery("Augustiner", "Munich", germany),
                BreweryFactory.newBrewery("Spaten", null, null)})
        {
            resolver.insert(brewery.getContentUri(), brewery.asContentValues());
        }
        final SelectBreweryActivity select = Robolectric.buildActivity(SelectBreweryActivity.class).setup().get();
        final RecyclerView list = select.findViewById(R.id.select_brewery_recycler_view);
        waitForRows(list, R.id.brewery_name_text_view, "Augustiner", "Spaten");
        // Row 0 holds Augustiner with Munich and Germany; rebinding this same holder to position
        // 1, Spaten with no location or country, must clear both fields rather than keep the
        // earlier text.
        final RecyclerView.ViewHolder holder = row(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        // Joining the three texts with | gives Spaten|| only when the location and country views
        // are both empty.
        assertEquals("Spaten||", text(holder, R.id.brewery_name_text_view) + "|"
                + text(holder, R.id.brewery_location_text_view) + "|" + text(holder, R.id.brewery_country_text_view));
    }

    /**
     * Reads one TextView inside a row; the id must name a TextView in the row's layout, or the
     * cast fails.
     */
    private static String text(final RecyclerView.ViewHolder holder, final int id)
    {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void editsBreweryAndKeepsItsCountry()
    {
        resolver.insert(germany.getContentUri(), germany.asContentValues());
        final Brewery brewery = BreweryFactory.newBrewery("Spaten", "Munich", germany);
        resolver.insert(brewery.getContentUri(), brewery.asContentValues());
        // Passing the brewery under EDIT_BREWERY opens the screen in edit mode, prefilled with its
        // name and country.
        final EditBreweryActivity activity = Robolectric.buildActivity(EditBreweryActivity.class,
                new Intent().putExtra(EditBreweryActivity.EDIT_BREWERY, brewery)).setup().get();
        final TextView name = activity.findViewById(R.id.edit_brewery_name_edit_text);
        final TextView location = activity.findViewById(R.id.edit_brewery_location_edit_text);
        assertEquals("Spaten", name.getText().toString());
        assertEquals("Germany",
                ((TextView) activity.findViewById(R.id.edit_brewery_country_text_view)).getText().toString());
        name.setText("Spaten-Franziskaner");
        location.setText("München");

        final Brewery edited = save(activity);
        // Reads by the original brewery's URI, so the asserted values hold only if the save
        // changed that existing row.
        final Brewery stored = read(brewery);
        assertEquals(edited, stored);
        assertEquals("Spaten-Franziskaner", stored.getName());
        assertEquals("München", stored.getLocation().get());
        assertEquals(germany, stored.getCountry().get());
        // The stored revision must be above the one first inserted, so saving an existing brewery
        // advances its revision.
        assertTrue(stored.getRevision().isGreaterThan(brewery.getRevision()));
    }

    /**
     * A rotation recreates the screen between the choice of another country and the save.
     */
    @Test
    public void recreatedEditScreenSavesTheNewlyChosenCountry()
    {
        final Country austria = CountryFactory.newCountry("Austria");
        final Brewery brewery = BreweryFactory.newBrewery("Spaten", "Munich", germany);
        // Both countries are stored so the brewery's current country and the new choice both exist
        // in the provider.
        for (final DataEntity entity : new DataEntity[] {germany, austria, brewery})
        {
            resolver.insert(entity.getContentUri(), entity.asContentValues());
        }
        final ActivityController<EditBreweryActivity> controller = Robolectric.buildActivity(
                EditBreweryActivity.class, new Intent().putExtra(EditBreweryActivity.EDIT_BREWERY, brewery)).setup();
        controller.get().findViewById(R.id.edit_brewery_country_text_view).performClick();
        // The request is taken from the queue, and instead of running the selection screen, a
        // result naming austria is delivered directly.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(SelectCountryActivity.SELECTED_COUNTRY, austria));
        // The screen is recreated after the choice and before the save, so the saved country must
        // be austria, not the germany the screen was opened with.
        assertEquals(austria, save(controller.recreate().get()).getCountry().get());
    }

    /**
     * Saves through the save button and returns the brewery the activity hands back to its caller.
     */
    private static Brewery save(final EditBreweryActivity activity)
    {
        activity.findViewById(R.id.edit_brewery_save_button).performClick();
        // The result is read only once the activity has finished, so this waits for that first.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(EditBreweryActivity.EDITED_BREWERY);
    }

    private Brewery read(final Brewery brewery)
    {
        // Queries the brewery's own content URI; try-with-resources closes the cursor even when an
        // assertion fails.
        try (Cursor cursor = resolver.query(brewery.getContentUri(), null, null, null, null))
        {
            // Fails the test when the provider holds no row for this brewery.
            assertTrue(cursor.moveToFirst());
            return BreweryFactory.newBrewery(cursor);
        }
    }
}
