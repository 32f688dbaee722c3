/*
 * Drives the beer style list screen under Robolectric against the real content provider. Each test
 * seeds two styles, Pils and Bock, through the content resolver, opens SelectBeerStyleActivity and
 * then clicks, edits, adds, swipes or deletes rows. After each step the shared helper waits for
 * the list to show the expected names in order, so every provider write can be checked through the
 * list. Child screens are started from the request the list made, and where the list expects an
 * answer, the child's result is handed back to it by hand.
 */
package de.privitia.bierverkostung.beerstyle;

import static de.privitia.bierverkostung.common.UiTestHelper.clickDialogueButton;
import static de.privitia.bierverkostung.common.UiTestHelper.clickPopupMenuItem;
import static de.privitia.bierverkostung.common.UiTestHelper.row;
import static de.privitia.bierverkostung.common.UiTestHelper.startNext;
import static de.privitia.bierverkostung.common.UiTestHelper.swipe;
import static de.privitia.bierverkostung.common.UiTestHelper.waitFor;
import static de.privitia.bierverkostung.common.UiTestHelper.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.android.controller.ActivityController;

/**
 * The beer style jobs, run through SelectBeerStyleActivity, EditBeerStyleActivity and the provider.
 */
@RunWith(RobolectricTestRunner.class)
public final class SelectBeerStyleActivityTest
{

    /**
     * Applied around every test method of this class, including the setup done in
     * openListOfTwoStyles.
     */
    @Rule
    public final TestRule inlineAsyncTasks = UiTestHelper.inlineAsyncTasks();

    /**
     * Kept as a field so tests can compare the style the list returns with the one inserted; the
     * assertions check equality, not identity.
     */
    private final BeerStyle bock = BeerStyleFactory.newBeerStyle("Bock");

    private ActivityController<SelectBeerStyleActivity> controller;

    private SelectBeerStyleActivity activity;

    private RecyclerView list;

    /**
     * Inserts Pils first and Bock second, yet the expected rows are Bock, Pils, so row 0 is Bock
     * in every test that calls this.
     */
    private void openListOfTwoStyles()
    {
        for (final BeerStyle style : new BeerStyle[] {BeerStyleFactory.newBeerStyle("Pils"), bock})
        {
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(style.getContentUri(), style.asContentValues());
        }
        // The controller is kept so a test can recreate the activity later.
        controller = Robolectric.buildActivity(SelectBeerStyleActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.select_beer_style_recycler_view);
        waitForRows(list, R.id.beer_style_item_name_text_view, "Bock", "Pils");
    }

    @Test
    public void listsStylesAndReturnsClickedOneAsSelectedBeerStyle()
    {
        openListOfTwoStyles();
        // Row 0 is Bock, so the result intent must carry bock as the selected style.
        row(list, 0).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(bock, shadowOf(activity).getResultIntent()
                .getParcelableExtra(SelectBeerStyleActivity.SELECTED_BEER_STYLE));
    }

    @Test
    public void recreatedListStillReturnsClickedStyle()
    {
        openListOfTwoStyles();
        // recreate() gives a new activity instance, so the activity and its list are looked up
        // again; the old references belong to the torn-down instance.
        activity = controller.recreate().get();
        list = activity.findViewById(R.id.select_beer_style_recycler_view);
        waitForRows(list, R.id.beer_style_item_name_text_view, "Bock", "Pils");
        row(list, 0).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(bock, shadowOf(activity).getResultIntent()
                .getParcelableExtra(SelectBeerStyleActivity.SELECTED_BEER_STYLE));
    }

    @Test
    public void addedStyleShowsInListAndIsSelected()
    {
        openListOfTwoStyles();
        activity.findViewById(R.id.select_beer_style_fab_new_beer_style).performClick();
        // Peeked rather than taken, and its intent is kept so the edit screen's result can be
        // matched to this request below.
        final Intent addIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        final EditBeerStyleActivity add = startNext(activity, EditBeerStyleActivity.class);
        ((TextView) add.findViewById(R.id.edit_beer_style_name_edit_text)).setText("Ale");
        add.findViewById(R.id.edit_beer_style_save_button).performClick();

        waitFor(add::isFinishing);
        // The child's result code and intent go to the list screen by hand; the test then expects
        // the list itself to finish with Ale as its selection.
        shadowOf(activity).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Ale comes before Bock and Pils, so the new style appears as the first row.
        waitForRows(list, R.id.beer_style_item_name_text_view, "Ale", "Bock", "Pils");
        assertTrue(activity.isFinishing());
        final BeerStyle selected = shadowOf(activity).getResultIntent()
                .getParcelableExtra(SelectBeerStyleActivity.SELECTED_BEER_STYLE);
        assertEquals("Ale", selected.getName());
    }

    @Test
    public void rowMenuEditsAndDeletesStyle()
    {
        openListOfTwoStyles();
        // Menu item 0 on row 0 opens the editor for Bock, which must arrive prefilled with that
        // name.
        clickPopupMenuItem(row(list, 0).itemView.findViewById(R.id.beer_style_item_context_menu_image_view), 0);
        final EditBeerStyleActivity edit = startNext(activity, EditBeerStyleActivity.class);
        final TextView name = edit.findViewById(R.id.edit_beer_style_name_edit_text);
        assertEquals("Bock", name.getText().toString());
        name.setText("Doppelbock");
        edit.findViewById(R.id.edit_beer_style_save_button).performClick();
        waitFor(edit::isFinishing);
        // No result is handed back here; the renamed row shows up through the provider alone,
        // still first because Doppelbock comes before Pils.
        waitForRows(list, R.id.beer_style_item_name_text_view, "Doppelbock", "Pils");

        // Menu item 1 on row 1, Pils, asks for confirmation; the positive button deletes it, which
        // leaves only Doppelbock.
        clickPopupMenuItem(row(list, 1).itemView.findViewById(R.id.beer_style_item_context_menu_image_view), 1);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitForRows(list, R.id.beer_style_item_name_text_view, "Doppelbock");
    }

    @Test
    public void swipedRowAsksThenDeletes() throws ReflectiveOperationException
    {
        openListOfTwoStyles();
        // Swiping row 0, Bock, opens a confirmation; the negative button must leave both rows in
        // place.
        swipe(list, 0);
        clickDialogueButton(AlertDialog.BUTTON_NEGATIVE);
        waitForRows(list, R.id.beer_style_item_name_text_view, "Bock", "Pils");

        swipe(list, 0);
        // The second swipe is confirmed this time, so Bock is removed and only Pils remains.
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitForRows(list, R.id.beer_style_item_name_text_view, "Pils");
    }
}
