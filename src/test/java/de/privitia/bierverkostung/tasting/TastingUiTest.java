/*
 * Drives the tasting screens through Robolectric: MainActivity's overview, EditTastingActivity,
 * ShowTastingActivity and SelectBeerActivity. Tests seed beers and tastings through the
 * ContentResolver, then click views, menu items and dialogue buttons. Results between activities
 * are passed by hand with returnResult, chooseBeer or receiveResult, because Robolectric does not
 * deliver activity results by itself. Assertions read the saved Tasting from an overview row's tag
 * or a result intent, or read the texts that the show screen lists. Dialogue fragments are found
 * by their label as tag, after the main looper has been idled so that they are attached.
 */
package de.privitia.bierverkostung.tasting;

import static de.privitia.bierverkostung.common.UiTestHelper.clickDialogueButton;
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
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.privitia.bierverkostung.MainActivity;
import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.beer.BeerFactory;
import de.privitia.bierverkostung.beer.SelectBeerActivity;
import de.privitia.bierverkostung.common.UiTestHelper;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tasting jobs, run from MainActivity, whose first screen is the tastings overview.
 */
@RunWith(RobolectricTestRunner.class)
public final class TastingUiTest {

    /**
     * The helper's async-task rule covers the overview, autocomplete and save tasks that these
     * screens start.
     */
    @Rule
    public final TestRule inlineAsyncTasks = UiTestHelper.inlineAsyncTasks();

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void addTastingFromOverview() throws Exception {
        // Only this beer exists, so the selection list shows exactly one row.
        final Beer beer = insertBeer("Helles");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new-tasting button in the overview must start the edit screen.
        main.findViewById(R.id.select_tasting_fab_new_tasting).performClick();
        final EditTastingActivity edit = startNext(main, EditTastingActivity.class);

        ((TextView) edit.findViewById(R.id.edit_tasting_location_edit_text)).setText("Munich");
        // A click on the beer field opens the beer selection, and its result is handed back to the
        // edit screen.
        edit.findViewById(R.id.edit_tasting_beer_text_view).performClick();
        final SelectBeerActivity selectBeer = startNext(edit, SelectBeerActivity.class);
        final RecyclerView beers = selectBeer.findViewById(R.id.select_beer_recycler_view);
        // The beer list fills asynchronously, so the test waits for its single row before clicking
        // it.
        waitFor(() -> 1 == beers.getAdapter().getItemCount());
        row(beers, 0).itemView.performClick();
        returnResult(edit, selectBeer);

        // Each suggestion position matches a value in the optical assertion: colour position 4
        // gives "Amber", EBC spinner index 5 gives 20, clarity 1 gives "Clear" and foam structure
        // 1 gives "Creamy".
        applySuggestion(edit, R.id.edit_tasting_beer_colour_text_view, R.string.edit_tasting_beer_colour_label, 4);
        ((Spinner) edit.findViewById(R.id.edit_tasting_ebc_spinner)).setSelection(5);
        ((TextView) edit.findViewById(R.id.edit_tasting_colour_description_edit_text)).setText("Glowing");
        applySuggestion(edit, R.id.edit_tasting_beer_clarity_text_view, R.string.edit_tasting_beer_clarity_label, 1);
        ((TextView) edit.findViewById(R.id.edit_tasting_foam_colour_edit_text)).setText("White");
        applySuggestion(edit, R.id.edit_tasting_foam_structure_text_view, R.string.edit_tasting_foam_structure_label, 1);
        setProgress(edit, R.id.edit_tasting_foam_stability_rating, 4);
        // Children 0 and 1 of the first fruit group give "Lemon, Lime" with rating 3, and child 1
        // of the spicy group gives "Clove" with rating 2.
        applyComponent(edit, R.id.edit_tasting_fruit_component_view, 3, new int[]{0, 1}, null);
        applyComponent(edit, R.id.edit_tasting_spicy_component_view, 2, new int[]{1}, null);
        setProgress(edit, R.id.edit_tasting_bitterness_rating, 2);
        setProgress(edit, R.id.edit_tasting_sweetness_rating, 3);
        setProgress(edit, R.id.edit_tasting_acidity_rating, 1);
        applySuggestion(edit, R.id.edit_tasting_mouthfeel_description_text_view, R.string.edit_tasting_mouthfeel_label, 3);
        setProgress(edit, R.id.edit_tasting_body_fullness_rating, 3);
        applySuggestion(edit, R.id.edit_tasting_body_description_text_view, R.string.edit_tasting_body_label, 4);
        // The aftertaste has no children to click, so its description "Long, bitter" is typed
        // before rating 2 is set.
        applyComponent(edit, R.id.edit_tasting_aftertaste_description_edit_text, 2, new int[0], "Long, bitter");
        ((TextView) edit.findViewById(R.id.edit_tasting_food_recommendation_edit_text)).setText("Pretzel, Cheese, ");
        ((TextView) edit.findViewById(R.id.edit_tasting_total_impression_notes_edit_text)).setText("Very drinkable");
        setProgress(edit, R.id.edit_tasting_total_impression_rating, 4);
        edit.findViewById(R.id.edit_tasting_save_button).performClick();
        // The edit screen's result goes back to the overview, which must then list the new
        // tasting.
        returnResult(main, edit);

        final RecyclerView overview = main.findViewById(R.id.select_tasting_recycler_view);
        waitFor(() -> 1 == overview.getAdapter().getItemCount());
        final View row = row(overview, 0).itemView;
        assertEquals("Helles", ((TextView) row.findViewById(R.id.tasting_item_beer_name_text_view)).getText().toString());
        // Each overview row keeps its Tasting as tag, so all saved values can be checked without
        // reading the row's views.
        final Tasting tasting = (Tasting) row.getTag();
        assertEquals(beer.getId(), tasting.getBeer().getId());
        assertEquals("Munich", tasting.getLocation().get());
        final OpticalAppearance optical = tasting.getOpticalAppearance();
        // The values are joined with "|", so one assertion checks all seven optical fields in
        // order.
        assertEquals("Amber|20|Glowing|Clear|White|Creamy|4", optical.getBeerColour().get() + "|" + optical.getEbc().get()
                + "|" + optical.getBeerColourDescription().get() + "|" + optical.getBeerClarityDescription().get() + "|"
                + optical.getFoamColour().get() + "|" + optical.getFoamStructureDescription().get() + "|"
                + optical.getFoamStability().get());
        assertEquals("Lemon, Lime 3", describe(tasting.getScent().getFruitComponent()));
        assertEquals("Clove 2", describe(tasting.getScent().getSpicyComponent()));
        // No flower component was set, so it must stay empty.
        assertTrue(tasting.getScent().getFlowerComponent().isEmpty());
        final Taste taste = tasting.getTaste();
        assertEquals("2|3|1|Smooth|3|Full|Long, bitter 2", taste.getBitternessRating().get() + "|"
                + taste.getSweetnessRating().get() + "|" + taste.getAcidityRating().get() + "|"
                + taste.getMouthfeelDescription().get() + "|" + taste.getFullBodiedRating().get() + "|"
                + taste.getBodyDescription().get() + "|" + describe(taste.getAftertaste()));
        // The food text ends in ", " and is saved without that trailing separator.
        assertEquals("Pretzel, Cheese", tasting.getFoodRecommendation().get());
        assertEquals("Very drinkable", tasting.getTotalImpressionDescription().get());
        assertEquals(4, tasting.getTotalImpressionRating());
    }

    @Test
    public void showAndEditTasting() throws Exception {
        final Tasting stored = insertTasting("2018-03-25", "Pils", "Bamberg", 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A click on the only row opens the show screen for the stored tasting.
        rowOf(main, 0).performClick();
        final ShowTastingActivity show = startNext(main, ShowTastingActivity.class);
        assertTrue(texts(show).contains("Bamberg"));

        // The edit item of the show screen's options menu opens the edit screen with the shown
        // tasting.
        shadowOf(show).clickMenuItem(R.id.options_menu_edit);
        final EditTastingActivity edit = startNext(show, EditTastingActivity.class);
        ((TextView) edit.findViewById(R.id.edit_tasting_location_edit_text)).setText("Forchheim");
        setProgress(edit, R.id.edit_tasting_bitterness_rating, 5);
        edit.findViewById(R.id.edit_tasting_save_button).performClick();
        // Handing the edit result to the show screen makes it finish and start itself again with
        // the edited tasting.
        returnResult(show, edit);

        assertTrue(show.isFinishing());
        final ShowTastingActivity shownAgain = startNext(show, ShowTastingActivity.class);
        // The restarted show screen carries the edited tasting as its extra, with the same id and
        // a higher revision.
        final Tasting edited = shownAgain.getIntent().getParcelableExtra(ShowTastingActivity.TASTING);
        assertEquals(stored.getId(), edited.getId());
        assertTrue(edited.getRevision().isGreaterThan(stored.getRevision()));
        assertEquals(5, (int) edited.getTaste().getBitternessRating().get());
        assertTrue(texts(shownAgain).contains("Forchheim"));
        assertFalse(texts(shownAgain).contains("Bamberg"));
        // The overview reloads asynchronously, so the test polls until its row shows the new
        // location.
        waitFor(() -> "Forchheim".equals(((Tasting) rowOf(main, 0).getTag()).getLocation().orElse(null)));
    }

    /**
     * A rotation recreates the screen between the choices and the save, for a new and an edited
     * tasting.
     */
    @Test
    public void recreatedEditScreenSavesPickedDateAndChosenBeer() throws Exception {
        // The same beer is chosen for the new tasting and later for the edited one.
        final Beer beer = insertBeer("Dunkel");
        final ActivityController<EditTastingActivity> adding = Robolectric.buildActivity(EditTastingActivity.class).setup();
        chooseBeer(adding.get(), beer);
        adding.get().findViewById(R.id.edit_tasting_date_picker).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked date is confirmed with the positive button, and the looper is idled so the
        // choice reaches the screen before it is recreated.
        picker.updateDate(2018, Calendar.MARCH, 24);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The date must survive recreation, giving "2018-03-24" and not a default date.
        assertEquals("2018-03-24", saveRecreated(adding).getDate());

        final Tasting stored = insertTasting("2018-03-25", "Pils", "Bamberg", 3);
        // The edit screen receives the stored tasting through EDIT_TASTING, as the show screen's
        // edit item would pass it.
        final ActivityController<EditTastingActivity> editing = Robolectric.buildActivity(EditTastingActivity.class,
                new Intent().putExtra(EditTastingActivity.EDIT_TASTING, stored)).setup();
        chooseBeer(editing.get(), beer);
        final Tasting edited = saveRecreated(editing);
        // After recreation, the save must keep the stored id but carry the newly chosen beer.
        assertEquals(stored.getId(), edited.getId());
        assertEquals(beer.getId(), edited.getBeer().getId());
    }

    /**
     * recreate rebuilds the activity as a rotation would, so the save runs only on state that was
     * kept across recreation.
     */
    private static Tasting saveRecreated(final ActivityController<EditTastingActivity> controller) {
        final EditTastingActivity edit = controller.recreate().get();
        edit.findViewById(R.id.edit_tasting_save_button).performClick();
        // Saving finishes the screen asynchronously, so the result is read only once it is
        // finishing.
        waitFor(edit::isFinishing);
        return shadowOf(edit).getResultIntent().getParcelableExtra(EditTastingActivity.EDITED_TASTING);
    }

    @Test
    public void leavingWithUnsavedInputAsksToSaveOrDiscard() throws Exception {
        final Beer beer = insertBeer("Dunkel");
        // A beer is chosen so that the input counts as unsaved and back asks before leaving.
        final EditTastingActivity discarded = newTastingWithBeer(beer);
        discarded.onBackPressed();
        // The negative button discards the input: the screen finishes with RESULT_CANCELED.
        clickDialogueButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(discarded.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());

        final EditTastingActivity saved = newTastingWithBeer(beer);
        saved.onBackPressed();
        // The positive button saves before leaving, so the result carries the tasting.
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(saved::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        final Tasting tasting = shadowOf(saved).getResultIntent().getParcelableExtra(EditTastingActivity.EDITED_TASTING);
        assertEquals(beer.getId(), tasting.getBeer().getId());
        // Only the saved screen stored a row, which shows that the discarded one stored nothing.
        assertEquals(1, countTastings());
    }

    @Test
    public void deleteTastingBySwiping() throws Exception {
        insertTasting("2018-03-25", "Pils", null, 3);
        final Tasting kept = insertTasting("2018-03-26", "Bock", null, 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView overview = main.findViewById(R.id.select_tasting_recycler_view);
        // The overview lists newer tastings first, so row 0 holds the kept tasting and row 1 the
        // other one.
        waitFor(() -> 2 == overview.getAdapter().getItemCount());
        swipe(overview, 1);
        // Swiping only asks for confirmation, so both rows are still stored until the positive
        // button is clicked.
        assertEquals(2, countTastings());
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> 1 == overview.getAdapter().getItemCount());
        // The remaining row must be the tasting that was not swiped.
        assertEquals(kept.getId(), ((Tasting) rowOf(main, 0).getTag()).getId());
    }

    @Test
    public void sortOrderIsChosenAndPersists() throws Exception {
        insertTasting("2018-03-25", "Alt", null, 2);
        insertTasting("2018-03-27", "Bock", null, 1);
        insertTasting("2018-03-26", "Cider", null, 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView overview = main.findViewById(R.id.select_tasting_recycler_view);
        // The default order is by date, newest first: "Bock", "Cider", "Alt".
        waitForRows(overview, R.id.tasting_item_beer_name_text_view, "Bock", "Cider", "Alt");

        shadowOf(main).clickMenuItem(R.id.select_tasting_options_menu_sort);
        // The sort dialogue is shown through the main looper, so it is idled before the dialogue
        // is looked up.
        idle();
        // Item 2 orders the rows as their beer names sort, which differs from both the date order
        // and the rating order of the seeded tastings.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        waitForRows(overview, R.id.tasting_item_beer_name_text_view, "Alt", "Bock", "Cider");

        // A new MainActivity shows the same order, so the chosen sort order is stored, not kept
        // only in the first instance.
        final MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(restarted.findViewById(R.id.select_tasting_recycler_view), R.id.tasting_item_beer_name_text_view,
                "Alt", "Bock", "Cider");
    }

    @Test
    public void autocompleteFieldsOfferEarlierValues() throws Exception {
        final Tasting earlier = insertTasting("2018-03-25", "Pils", "Bamberg", 3);
        final EditTastingActivity edit = Robolectric.buildActivity(EditTastingActivity.class).setup().get();
        final ListAdapter location = ((AutoCompleteTextView) edit.findViewById(R.id.edit_tasting_location_edit_text)).getAdapter();
        final ListAdapter food = ((AutoCompleteTextView) edit.findViewById(R.id.edit_tasting_food_recommendation_edit_text)).getAdapter();
        final ListAdapter foamColour = ((AutoCompleteTextView) edit.findViewById(R.id.edit_tasting_foam_colour_edit_text)).getAdapter();
        // Each field's adapter fills asynchronously with the one earlier value.
        waitFor(() -> 1 == location.getCount() && 1 == food.getCount() && 1 == foamColour.getCount());
        assertEquals("Bamberg|Bread|White", location.getItem(0) + "|" + food.getItem(0) + "|" + foamColour.getItem(0));

        edit.findViewById(R.id.edit_tasting_fruit_component_view).performClick();
        idle();
        // The fruit dialogue's description field offers the earlier fruit description as its only
        // suggestion.
        final ListAdapter fruit = ((AutoCompleteTextView) dialogueView(edit, getLabel(edit, R.id.edit_tasting_fruit_component_view))
                .findViewById(R.id.tasting_component_dialogue_description)).getAdapter();
        waitFor(() -> 1 == fruit.getCount());
        assertEquals(earlier.getScent().getFruitComponent().getDescription().get(), fruit.getItem(0));
    }

    private Beer insertBeer(final String name) throws Exception {
        // Each beer gets a random UUID, revision 1 and no brewery.
        final Beer beer = BeerFactory.newBeer(new JSONObject().put("id", UUID.randomUUID().toString())
                .put("revision", 1).put("name", name));
        resolver.insert(beer.getContentUri(), beer.asContentValues());
        return beer;
    }

    private Tasting insertTasting(final String date, final String beerName, final String location, final int rating)
            throws Exception {
        // Each call inserts its own beer, so tastings never share a beer row. Foam colour, fruit
        // and food are fixed values for the autocomplete test.
        final Tasting tasting = TastingBuilder.newInstance(date, insertBeer(beerName))
                .location(location)
                .opticalAppearance(OpticalAppearanceBuilder.getInstance().foamColour("White").build())
                .scent(ScentBuilder.getInstance().fruit(ImmutableTastingComponent.of("Mango", 2)).build())
                .foodRecommendation("Bread")
                .totalImpressionRating(rating)
                .build();
        resolver.insert(tasting.getContentUri(), tasting.asContentValues());
        return tasting;
    }

    private int countTastings() {
        // Counts all stored tastings, whatever the overview shows.
        try (android.database.Cursor cursor = resolver.query(TastingEntry.TABLE.getContentUri(), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** A new tasting whose beer came back from the beer selection, which enables saving. */
    private static EditTastingActivity newTastingWithBeer(final Beer beer) {
        final EditTastingActivity edit = Robolectric.buildActivity(EditTastingActivity.class).setup().get();
        chooseBeer(edit, beer);
        return edit;
    }

    /**
     * Instead of running SelectBeerActivity, this takes the intent started by the beer field and
     * answers it with RESULT_OK and the beer as SELECTED_BEER.
     */
    private static void chooseBeer(final EditTastingActivity edit, final Beer beer) {
        edit.findViewById(R.id.edit_tasting_beer_text_view).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(SelectBeerActivity.SELECTED_BEER, beer));
    }

    /** Opens the suggestion dialogue of the text view, clicks the suggestion and applies it. */
    private static void applySuggestion(final AppCompatActivity activity, final int viewId, final int labelId,
                                        final int position) {
        activity.findViewById(viewId).performClick();
        // The dialogue fragment is shown through the main looper, so the looper is idled before it
        // is found by its label tag.
        idle();
        final ListView suggestions = dialogueView(activity, activity.getString(labelId))
                .findViewById(R.id.suggestion_list_dialogue_suggestions);
        // Clicking a row selects the suggestion, and the positive button applies it to the text
        // view.
        suggestions.performItemClick(null, position, position);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Opens the component dialogue, clicks the children of the first suggestion group, or types the
     * description if there are no suggestions, sets the rating and applies it.
     */
    private static void applyComponent(final AppCompatActivity activity, final int viewId, final int rating,
                                       final int[] children, final String description) {
        // The component view opens a dialogue fragment whose tag is the view's label.
        activity.findViewById(viewId).performClick();
        idle();
        final View view = dialogueView(activity, getLabel(activity, viewId));
        final ExpandableListView suggestions = view.findViewById(R.id.tasting_component_dialogue_suggestions);
        for (final int child : children) {
            // The first group is expanded before each click so that the child has a flat list
            // position. Otherwise getFlatListPosition would not find it.
            suggestions.expandGroup(0);
            suggestions.performItemClick(null,
                    suggestions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        }
        // With no description given, the text comes only from the clicked children.
        if (null != description) {
            ((TextView) view.findViewById(R.id.tasting_component_dialogue_description)).setText(description);
        }
        ((ProgressBar) view.findViewById(R.id.tasting_component_dialogue_rating)).setProgress(rating);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The component view's label text is the tag under which its dialogue fragment is registered.
     */
    private static String getLabel(final Activity activity, final int componentViewId) {
        return ((TastingComponentView) activity.findViewById(componentViewId)).getLabelText();
    }

    /**
     * The decor view of the fragment's dialogue is returned, so the dialogue's content views can
     * be found by id.
     */
    private static View dialogueView(final AppCompatActivity activity, final String tag) {
        final DialogFragment dialogue = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialogue.getDialog().getWindow().getDecorView();
    }

    private static void setProgress(final Activity activity, final int id, final int progress) {
        ((ProgressBar) activity.findViewById(id)).setProgress(progress);
    }

    /**
     * Gives the description and rating separated by a space, such as "Clove 2". Both must be
     * present or get() fails.
     */
    private static String describe(final TastingComponent component) {
        return component.getDescription().get() + " " + component.getRating().get();
    }

    /** Hands the result of the finished activity back to its caller. */
    private static void returnResult(final Activity caller, final Activity finished) {
        // The result is read only once the finished activity is finishing, because saving may
        // still be running.
        waitFor(finished::isFinishing);
        // The finished activity's own intent stands as the request, so the caller matches the
        // result to the activity it started.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static View rowOf(final MainActivity main, final int position) {
        final RecyclerView overview = main.findViewById(R.id.select_tasting_recycler_view);
        // Polls until the adapter has a row at this position, because the overview loads
        // asynchronously.
        waitFor(() -> position < overview.getAdapter().getItemCount());
        return row(overview, position).itemView;
    }

    /** The values that ShowTastingActivity shows. */
    private static List<String> texts(final Activity show) {
        final ViewGroup container = show.findViewById(R.id.show_tasting_container);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each child row of the container shows its value in android.R.id.text2, which is read
            // as a string.
            texts.add(((TextView) container.getChildAt(i).findViewById(android.R.id.text2)).getText().toString());
        }
        return texts;
    }

    /**
     * Runs every task posted to the main looper, such as showing a dialogue fragment or delivering
     * a date choice.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
