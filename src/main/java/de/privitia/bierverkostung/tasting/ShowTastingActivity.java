/*
 * Builds a read-only screen for one tasting passed in the starting Intent. onCreate reads the
 * parcelled Tasting and adds one label/value row to a vertical container for each present
 * property, in a fixed order: date and beer, then appearance, scent, taste and overall impression.
 * Two addRow overloads share the work: the component one turns description and rating into one
 * text and hands it to the generic one, which skips absent values. The options menu offers edit
 * and delete. An edit comes back through onActivityResult, which replaces this activity with a
 * fresh one showing the edited tasting, and a successful delete finishes the activity.
 */
package de.privitia.bierverkostung.tasting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.common.BaseActivity;
import de.privitia.bierverkostung.common.DateUtil;
import de.privitia.bierverkostung.common.DeleteEntityDialogue;
import de.privitia.bierverkostung.common.Toaster;
import de.privitia.bierverkostung.data.DeleteDbEntityTask;
import de.privitia.java.util.Maybe;

import java.util.Date;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows the given {@link Tasting}, one label and value for each property it has.
 */
@NotThreadSafe
public final class ShowTastingActivity extends BaseActivity {

    /** Key for the tasting that should be displayed. */
    public static final String TASTING = "tasting";

    /** Request code for starting the EditTastingActivity. */
    private static final int EDIT_TASTING_REQUEST_CODE = 71;

    /**
     * Set once in onCreate from the Intent extra and later handed to the edit screen and the
     * delete dialogue; it is not refreshed in place after an edit.
     */
    private Tasting shownTasting = null;

    /**
     * Must be assigned before the first addRow call, because every row is appended to it.
     */
    private LinearLayout container = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tasting);
        // The Intent must carry a Tasting under TASTING, since every following line dereferences
        // it.
        shownTasting = getIntent().getParcelableExtra(TASTING);
        container = findView(R.id.show_tasting_container);

        // The stored ISO date is shown in the user's long form; an unparsable one as it is.
        final DateUtil dateUtil = DateUtil.getInstance(this);
        // Null when the stored string cannot be parsed, which makes the next line fall back to the
        // raw string.
        final Date date = dateUtil.tryToParseIsoDate(shownTasting.getDate());
        addRow(R.string.edit_tasting_date_label, Maybe.of(null != date ? dateUtil.getLongString(date) : shownTasting.getDate()));
        addRow(R.string.edit_tasting_location_label, shownTasting.getLocation());
        // The beer name is not optional in this model, so it is wrapped as a present value for the
        // generic overload.
        addRow(R.string.edit_tasting_beer_label, Maybe.of(shownTasting.getBeer().getName()));
        // A beer without a brewery gives an empty Maybe and therefore no brewery row.
        addRow(R.string.edit_tasting_brewery_label, shownTasting.getBeer().getBrewery().map(Brewery::getName));

        final OpticalAppearance opticalAppearance = shownTasting.getOpticalAppearance();
        addRow(R.string.edit_tasting_beer_colour_label, opticalAppearance.getBeerColour());
        // EBC and foam stability of 0 come back absent, so no row is added for them.
        addRow(R.string.edit_tasting_ebc_label, opticalAppearance.getEbc());
        addRow(R.string.edit_tasting_colour_description_label, opticalAppearance.getBeerColourDescription());
        addRow(R.string.edit_tasting_beer_clarity_label, opticalAppearance.getBeerClarityDescription());
        addRow(R.string.edit_tasting_foam_colour_label, opticalAppearance.getFoamColour());
        addRow(R.string.edit_tasting_foam_structure_label, opticalAppearance.getFoamStructureDescription());
        addRow(R.string.edit_tasting_foam_stability_label, opticalAppearance.getFoamStability());

        final Scent scent = shownTasting.getScent();
        addRow(R.string.edit_tasting_fruit_label, scent.getFruitComponent());
        addRow(R.string.edit_tasting_flower_label, scent.getFlowerComponent());
        addRow(R.string.edit_tasting_vegetal_label, scent.getVegetalComponent());
        addRow(R.string.edit_tasting_spicy_label, scent.getSpicyComponent());
        addRow(R.string.edit_tasting_warmth_minted_label, scent.getWarmthMintedComponent());
        addRow(R.string.edit_tasting_biological_label, scent.getBiologicalComponent());

        final Taste taste = shownTasting.getTaste();
        // Taste ratings of 0 are reported as absent, so unrated attributes leave no row.
        addRow(R.string.edit_tasting_bitterness_label, taste.getBitternessRating());
        addRow(R.string.edit_tasting_sweetness_label, taste.getSweetnessRating());
        addRow(R.string.edit_tasting_acidity_label, taste.getAcidityRating());
        addRow(R.string.edit_tasting_mouthfeel_label, taste.getMouthfeelDescription());
        addRow(R.string.edit_tasting_body_fullness_label, taste.getFullBodiedRating());
        addRow(R.string.edit_tasting_body_label, taste.getBodyDescription());
        // The aftertaste is a TastingComponent, so this call takes the formatting overload rather
        // than the Maybe one.
        addRow(R.string.edit_tasting_aftertaste_label, taste.getAftertaste());

        addRow(R.string.edit_tasting_food_recommendation_label, shownTasting.getFoodRecommendation());
        addRow(R.string.edit_tasting_total_impression_notes_label, shownTasting.getTotalImpressionDescription());
        // The rating is wrapped so it can go through the generic overload like the other values.
        addRow(R.string.edit_tasting_total_impression_rating_label, Maybe.of(shownTasting.getTotalImpressionRating()));
    }

    /**
     * A component is shown as its description followed by its rating, e.g. "Lemon, Mango (3)".
     */
    private void addRow(@StringRes final int labelId, final TastingComponent component) {
        // A description without a rating gets no suffix. A rating of 3 with no description gives "
        // (3)", which the trim in the next line turns into "(3)".
        final String rating = component.getRating().map(value -> " (" + value + ")").orElse("");
        // An empty component adds no row at all, not even the label.
        addRow(labelId, component.isEmpty() ? Maybe.empty() : Maybe.of((component.getDescription().orElse("") + rating).trim()));
    }

    /**
     * Nothing is shown for an absent value.
     */
    private void addRow(@StringRes final int labelId, final Maybe<?> value) {
        if (value.isPresent()) {
            // attachToRoot is false, so the row takes its layout parameters from the container but
            // is attached only once, by addView below; with true, inflate would return the
            // container itself.
            final View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, container, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(labelId);
            ((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(value.get()));
            container.addView(row);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.entity_options_menu, menu);
        // A single tasting is not exported; the overview exports all tastings.
        menu.removeItem(R.id.options_menu_export);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (R.id.options_menu_edit == itemId) {
            final Intent editTastingIntent = new Intent(this, EditTastingActivity.class);
            editTastingIntent.putExtra(EditTastingActivity.EDIT_TASTING, shownTasting);
            // The request code lets onActivityResult pick out the result of this edit among other
            // results.
            startActivityForResult(editTastingIntent, EDIT_TASTING_REQUEST_CODE);
            return true;
        }

        if (R.id.options_menu_delete == itemId) {
            // Nothing is deleted until the user confirms; the dialogue then calls deleteTasting
            // with the tasting it was built for.
            DeleteEntityDialogue.getBuilder(this, shownTasting)
                                .setTitle(R.string.delete_tasting_dialog_title)
                                .setMessage(getString(R.string.delete_tasting_dialog_message))
                                .setOnDeleteEntityListener(this::deleteTasting)
                                .build()
                                .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On failure a toast is shown and the activity stays open.
     */
    private void deleteTasting(final Tasting tasting) {
        final DeleteDbEntityTask<Tasting> deleteTastingTask = DeleteDbEntityTask.getInstance(getContentResolver());
        // Once the tasting is gone there is nothing left to show, so the screen closes.
        deleteTastingTask.setOnDeletedListener(deletedTastings -> finish());
        // The toast names the beer of the tasting that failed to delete.
        deleteTastingTask.setOnFailedToDeleteListener(tastings -> Toaster.showLong(this,
                R.string.delete_tasting_dialog_failed_to_delete, tasting.getBeer().getName()));
        deleteTastingTask.execute(tasting);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // As ShowBeerActivity does, the activity is restarted with the edited tasting.
        if (RESULT_OK == resultCode && EDIT_TASTING_REQUEST_CODE == requestCode) {
            // getClass() starts another instance of this same activity, and finishing the current
            // one afterwards leaves only the refreshed screen.
            final Intent showTastingIntent = new Intent(this, getClass());
            // With RESULT_OK the returned Intent must carry the edited tasting under
            // EDITED_TASTING, because the new screen dereferences it in onCreate.
            showTastingIntent.putExtra(TASTING, data.<Tasting>getParcelableExtra(EditTastingActivity.EDITED_TASTING));
            startActivity(showTastingIntent);
            finish();
        }
    }

}
