/*
 * Tests the country screens end to end. Each test stores countries through the content resolver,
 * opens SelectCountryActivity and waits on the main looper until the recycler view shows the
 * expected names. It then acts as a user would, with row clicks, the row popup menu, swipes and
 * dialogue buttons, and checks the rows again or the activity's result. EditCountryActivity is
 * started from the intent the list screen recorded, and its result is handed back by hand, because
 * Robolectric does not deliver it.
 */
package de.privitia.bierverkostung.country;

import static de.privitia.bierverkostung.common.UiTestHelper.clickDialogueButton;
import static de.privitia.bierverkostung.common.UiTestHelper.clickPopupMenuItem;
import static de.privitia.bierverkostung.common.UiTestHelper.row;
import static de.privitia.bierverkostung.common.UiTestHelper.startNext;
import static de.privitia.bierverkostung.common.UiTestHelper.swipe;
import static de.privitia.bierverkostung.common.UiTestHelper.waitFor;
import static de.privitia.bierverkostung.common.UiTestHelper.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.UiTestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The country jobs, run through SelectCountryActivity, EditCountryActivity and the provider.
 */
@RunWith(RobolectricTestRunner.class)
public final class SelectCountryActivityTest
{

    /**
     * The rule runs before each test, so every AsyncTask the screens start has done its work when
     * the starting call returns.
     */
    @Rule
    public final TestRule inlineAsyncTasks = UiTestHelper.inlineAsyncTasks();

    /**
     * Kept as a field so the result intent can be compared with this same object by equals; after
     * sorting it is row 0.
     */
    private final Country belgium = CountryFactory.newCountry("Belgium");

    private SelectCountryActivity activity;

    private RecyclerView list;

    /**
     * Germany is inserted before Belgium, yet the rows are expected as "Belgium", "Germany", so
     * each test that calls this also checks that the list is sorted by name rather than by
     * insertion order.
     */
    private void openListOfTwoCountries()
    {
        for (final Country country : new Country[] {CountryFactory.newCountry("Germany"), belgium})
        {
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(country.getContentUri(), country.asContentValues());
        }
        activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        list = activity.findViewById(R.id.select_country_recycler_view);
        // Waiting here means the loader has delivered before a test touches a row, so row(list, 0)
        // is never null.
        waitForRows(list, R.id.country_item_name_text_view, "Belgium", "Germany");
    }

    @Test
    public void listsCountriesAndReturnsClickedOneAsSelectedCountry()
    {
        openListOfTwoCountries();
        // Row 0 is Belgium, by the name order checked above.
        row(list, 0).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(belgium, shadowOf(activity).getResultIntent()
                .getParcelableExtra(SelectCountryActivity.SELECTED_COUNTRY));
    }

    @Test
    public void addedCountryShowsInListAndIsSelected()
    {
        openListOfTwoCountries();
        activity.findViewById(R.id.select_country_fab_new_country).performClick();
        // The intent is only peeked, because startNext takes it off the queue with
        // getNextStartedActivity; it is needed later so receiveResult can match the request.
        final Intent addIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        final EditCountryActivity add = startNext(activity, EditCountryActivity.class);
        ((TextView) add.findViewById(R.id.edit_country_name_edit_text)).setText("Austria");
        add.findViewById(R.id.edit_country_save_button).performClick();

        // Save is finished once the editor calls finish, which is the point at which its result
        // code and result intent are set.
        waitFor(add::isFinishing);
        // Robolectric does not pass a sub-activity's result back on its own, so the result is fed
        // in with the original request intent.
        shadowOf(activity).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Austria sorts before Belgium, so it becomes row 0.
        waitForRows(list, R.id.country_item_name_text_view, "Austria", "Belgium", "Germany");
        // Adding a country from this screen also selects it, so the list activity finishes with
        // the new country as its result.
        assertTrue(activity.isFinishing());
        final Country selected = shadowOf(activity).getResultIntent()
                .getParcelableExtra(SelectCountryActivity.SELECTED_COUNTRY);
        assertEquals("Austria", selected.getName());
    }

    @Test
    public void rowMenuEditsAndDeletesCountry()
    {
        openListOfTwoCountries();
        // Menu position 0 opens the editor for the row's country, Belgium here.
        clickPopupMenuItem(row(list, 0).itemView.findViewById(R.id.country_item_context_menu_image_view), 0);
        final EditCountryActivity edit = startNext(activity, EditCountryActivity.class);
        final TextView name = edit.findViewById(R.id.edit_country_name_edit_text);
        assertEquals("Belgium", name.getText().toString());
        name.setText("Belgique");
        edit.findViewById(R.id.edit_country_save_button).performClick();
        waitFor(edit::isFinishing);
        // Seeing "Belgique" in Belgium's place, and still two rows, shows the edit updated the row
        // instead of adding one.
        waitForRows(list, R.id.country_item_name_text_view, "Belgique", "Germany");

        // After the rename, "Belgique" still sorts before "Germany", so row 1 is Germany; menu
        // position 1 asks before deleting, and the positive button confirms.
        clickPopupMenuItem(row(list, 1).itemView.findViewById(R.id.country_item_context_menu_image_view), 1);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitForRows(list, R.id.country_item_name_text_view, "Belgique");
    }

    @Test
    public void swipedRowAsksThenDeletes() throws ReflectiveOperationException
    {
        openListOfTwoCountries();
        // The first swipe is cancelled with the negative button, and both rows must come back; the
        // second swipe is confirmed, and Belgium, in row 0, is deleted.
        swipe(list, 0);
        clickDialogueButton(AlertDialog.BUTTON_NEGATIVE);
        waitForRows(list, R.id.country_item_name_text_view, "Belgium", "Germany");

        swipe(list, 0);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitForRows(list, R.id.country_item_name_text_view, "Germany");
    }

    @Test
    public void saveButtonStaysDisabledOnEmptyName()
    {
        // The editor is built with no intent of its own and opens with an empty name field.
        final EditCountryActivity add = Robolectric.buildActivity(EditCountryActivity.class).setup().get();
        final Button save = add.findViewById(R.id.edit_country_save_button);
        final TextView name = add.findViewById(R.id.edit_country_name_edit_text);
        assertFalse(save.isEnabled());
        name.setText("France");
        assertTrue(save.isEnabled());
        // Clearing the text disables the button again, so the check runs on every text change, not
        // only on the first one.
        name.setText("");
        assertFalse(save.isEnabled());
    }
}
