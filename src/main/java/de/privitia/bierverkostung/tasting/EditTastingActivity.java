/*
 * Provides the form screen for creating a new tasting or editing an existing one. onCreate
 * inflates the layout, loads the scent suggestions, wires every input view and then picks a save
 * action from the EDIT_TASTING extra. Typed values live in view tags next to the shown text: a
 * Date on the date view, a Beer on the beer view, a TastingComponent on each component view, and
 * the applied text on the dialogue-backed views. Those tags and texts are written to the
 * instance-state bundle under each view's id and read back the same way. On save they are
 * assembled into a Tasting and handed to an asynchronous insert or update handler, whose callback
 * sets the result and finishes the activity.
 */
package de.privitia.bierverkostung.tasting;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.beer.SelectBeerActivity;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.common.BaseActivity;
import de.privitia.bierverkostung.common.CommaDelimiterTrimmer;
import de.privitia.bierverkostung.common.DateUtil;
import de.privitia.bierverkostung.common.SaveEntityDialogue;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.Column;
import de.privitia.bierverkostung.data.DbColumnArrayAdapter;
import de.privitia.bierverkostung.data.InsertHandler;
import de.privitia.bierverkostung.data.UpdateHandler;
import de.privitia.java.util.Maybe;
import de.privitia.java.util.ObjectUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The views are only read and written from the main thread. The save actions, dialogues and
 * pickers all reach back into these fields, so none of them may run before onCreate has called
 * initViews.
 */
@NotThreadSafe
public final class EditTastingActivity extends BaseActivity {

    /**
     * The key of the Intent extra which contains the Tasting that should be
     * edited, i.e. UPDATEd or INSERTed into the SQLite database.
     */
    public static final String EDIT_TASTING = "tastingToBeEdited";

    /** The key of the Intent extra which contains an edited Tasting. */
    public static final String EDITED_TASTING = "editedTasting";

    /**
     * Bundle key under which onSaveInstanceState parcels the Beer held in beerTextView's tag; the
     * key is written only when a beer has been chosen.
     */
    private static final String BEER_KEY = "beer";

    /** Like BEER_KEY, it holds the Date from the date view's tag. */
    private static final String DATE_KEY = "date";

    /**
     * Request code passed to SelectBeerActivity, so that onActivityResult can tell its result
     * apart from any other.
     */
    private static final int SELECT_BEER_REQUEST_CODE = 95;

    /**
     * Its tag holds the Date that gets saved; the text is only its long formatted form. A non-null
     * tag is one of the two conditions for enabling the save button.
     */
    private TextView dateEditText = null;

    private AutoCompleteTextView locationEditText = null;

    /**
     * Its tag holds the selected Beer, read by both save actions and by
     * enableSaveButtonIfPossible. Clicking it opens the beer picker.
     */
    private TextView beerTextView = null;

    private TextView beerColourTextView = null;

    /**
     * Its selected item is turned into a String and passed to the builder as the EBC value. Its
     * position is what gets kept across recreation.
     */
    private Spinner beerColourEbcSpinner = null;

    private TextInputEditText beerColourDescriptionEditText = null;

    /**
     * Like the other dialogue-backed text views, its tag holds the last applied text, which is
     * shown again as the dialogue's starting text.
     */
    private TextView beerClarityDescriptionTextView = null;

    private AutoCompleteTextView foamColourEditText = null;

    private TextView foamStructureTextView = null;

    private SeekBar foamStabilityRating;

    /**
     * Each TastingComponentView keeps the applied TastingComponent as its tag. The tag stays null
     * until a component is applied, restored or loaded from an edited tasting.
     */
    private TastingComponentView fruitScentComponent = null;

    private TastingComponentView flowerScentComponent = null;

    private TastingComponentView vegetalScentComponent = null;

    private TastingComponentView spicyScentComponent = null;

    private TastingComponentView warmthMintedScentComponent = null;

    private TastingComponentView biologicalScentComponent = null;

    private SeekBar bitternessRating = null;

    private SeekBar sweetnessRating = null;

    private SeekBar acidityRating = null;

    private TextView mouthfeelDescriptionTextView = null;

    private SeekBar fullBodiedRating = null;

    private TextView bodyDescriptionTextView = null;

    private TastingComponentView aftertasteComponent = null;

    /**
     * Suggestions from earlier tastings are offered for each comma-separated entry, not just for
     * the whole text.
     */
    private MultiAutoCompleteTextView foodRecommendationEditText = null;

    private TextInputEditText totalImpressionNotesEditText = null;

    /**
     * Its listener keeps the rating at 1.0 or above.
     */
    private RatingBar totalImpressionRating = null;

    /**
     * Starts disabled. It is enabled only by enableSaveButtonIfPossible or by a restored bundle,
     * and disabled again once a save has been started.
     */
    private Button saveTastingButton = null;

    /**
     * Built before initViews, because the scent component views read their suggestion groups from
     * it while they are being set up.
     */
    private ScentSuggestions scentSuggestions;

    /**
     * Set once in onCreate to either the insert or the update action, and run by saveTasting.
     */
    private Runnable saveAction;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, since every findView call looks up ids in this layout.
        setContentView(R.layout.activity_edit_tasting);
        scentSuggestions = initScentSuggestions();
        // Sets defaults first: the current date, a disabled save button and empty components. The
        // edit path and the bundle restore then overwrite these.
        initViews();

        final Intent callingIntent = getIntent();
        // Null when the extra is missing, and that null is what selects the new-tasting path.
        final Tasting tastingToBeEdited = callingIntent.getParcelableExtra(EDIT_TASTING);
        // Without an EDIT_TASTING extra this is a new tasting. In the edit path the fields are
        // filled from the tasting extra first. In both, a saved bundle is read back last.
        if (null == tastingToBeEdited) {
            setTitle(getString(R.string.add_tasting_activity_name));
            saveAction = new SaveNewTastingAction();

        } else {
            setTitle(getString(R.string.edit_tasting_activity_name));
            // Because saveSelectedBeerAsTag runs here and the date tag already holds a Date, the
            // save button is enabled right away when editing.
            initViewsWithTastingProperties(tastingToBeEdited);
            // The original tasting is kept so that the update can reuse its id and revision.
            saveAction = new SaveEditedTastingAction(tastingToBeEdited);

        }
        // Runs in both paths, so values saved before a configuration change win over those loaded
        // from the extra.
        restoreInstanceState(savedInstanceState);
    }

    /**
     * Calls each view's setup in form order. Most steps look up a view by id and attach a listener
     * or an adapter, and these must run before any code reads the fields.
     */
    private void initViews() {
        initDateTextView();
        initDatePickerButton();
        initLocationEditText();
        initBeerTextView();
        initBeerColourTextView();
        initEbcSpinner();
        beerColourDescriptionEditText = findView(R.id.edit_tasting_colour_description_edit_text);
        initBeerClarityDescriptionTextView();
        initFoamColourEditText();
        initFoamStructureTextView();
        foamStabilityRating = findView(R.id.edit_tasting_foam_stability_rating);
        initFruitScentComponent();
        initFlowerScentComponent();
        initVegetalScentComponent();
        initSpicyScentComponent();
        initWarmthMintedScentComponent();
        initBiologicalScentComponent();
        bitternessRating = findView(R.id.edit_tasting_bitterness_rating);
        sweetnessRating = findView(R.id.edit_tasting_sweetness_rating);
        acidityRating = findView(R.id.edit_tasting_acidity_rating);
        initMouthfeelDescriptionTextView();
        fullBodiedRating = findView(R.id.edit_tasting_body_fullness_rating);
        initBodyDescriptionTextView();
        initAftertasteComponent();
        initFoodRecommendationEditText();
        totalImpressionNotesEditText = findView(R.id.edit_tasting_total_impression_notes_edit_text);
        initTotalImpressionRatingBar();
        // Set up last; it is disabled here no matter what the other views hold.
        initSaveTastingButton();
    }

    /**
     * Reads the JSON raw resource through JsonObjectLoader, and ScentSuggestionsProvider turns it
     * into the grouped suggestions used by the six scent components.
     */
    private ScentSuggestions initScentSuggestions() {
        final JsonObjectLoader suggestionLoader = JsonObjectLoader.getInstance(this, R.raw.scent_suggestions);
        final ScentSuggestionsProvider suggestionsProvider = ScentSuggestionsProvider.of(suggestionLoader);
        return suggestionsProvider.get();
    }

    /**
     * Starts with the current moment as both tag and text. With the date tag already set, choosing
     * a beer is all that is left to enable saving a new tasting.
     */
    private void initDateTextView() {
        dateEditText = findView(R.id.edit_tasting_date_edit_text);
        final Date now = new Date(System.currentTimeMillis());
        final DateUtil dateUtil = DateUtil.getInstance(this);
        // The tag is set before the text because the save actions and the enable check read only
        // the tag.
        dateEditText.setTag(now);
        dateEditText.setText(dateUtil.getLongString(now));

    }

    /**
     * The picker button, not the date text, opens the DatePickerDialog, and its listener updates
     * both the tag and the text.
     */
    private void initDatePickerButton() {
        final ImageButton datePickerButton = findView(R.id.edit_tasting_date_picker);
        datePickerButton.setOnClickListener(new OnShowDatePickerListener());
    }

    /**
     * Suggestions come from the location column of stored tastings, through the single-column
     * content URI.
     */
    private void initLocationEditText() {
        locationEditText = initAutoCompleteTextView(R.id.edit_tasting_location_edit_text,
                BierverkostungContract.TastingEntry.COLUMN_LOCATION);
        // Gives the location field the initial focus. onActivityResult moves focus on to the beer
        // colour after a beer is chosen.
        locationEditText.requestFocus();
    }

    /**
     * Only opens SelectBeerActivity. The chosen Beer arrives in onActivityResult and is stored
     * through saveSelectedBeerAsTag.
     */
    private void initBeerTextView() {
        beerTextView = findView(R.id.edit_tasting_beer_text_view);
        beerTextView.setOnClickListener(view -> {
            final Intent intent = new Intent(this, SelectBeerActivity.class);
            startActivityForResult(intent, SELECT_BEER_REQUEST_CODE);
        });
    }

    private void initBeerColourTextView() {
        beerColourTextView = initSuggestionDialogueOpeningTextView(R.id.edit_tasting_beer_colour_text_view,
                R.array.beer_colours, BierverkostungContract.TastingEntry.COLUMN_BEER_COLOUR,
                R.string.edit_tasting_beer_colour_dialogue_title,
                R.string.edit_tasting_beer_colour_label);
    }

    /**
     * Shared setup for the colour, clarity, foam structure, mouthfeel and body views. A click
     * opens a SuggestionListDialogFragment with the string-array entries as choices and the view's
     * current tag as its starting text. Applying writes the text to both the text and the tag. The
     * label string is used as the fragment tag for show.
     */
    private TextView initSuggestionDialogueOpeningTextView(final int viewId,
                                                           final int suggestionArrayResourceId,
                                                           final Column column,
                                                           final int dialogueTitleId,
                                                           final int dialogueLabelId) {
        final TextView view = findView(viewId);
        view.setOnClickListener(openingView -> {
            // A fresh adapter is made from the array resource on every click rather than once at
            // setup.
            final ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
                    suggestionArrayResourceId,
                    android.R.layout.simple_spinner_item);
            // The view's tag is read when the click happens, so the dialogue always starts from
            // the most recently applied text, or from null before anything is applied.
            final SuggestionListDialogFragment dialogue = SuggestionListDialogFragment.getBuilder(this, column)
                    .withDialogueTitle(getString(dialogueTitleId))
                    .withDescriptionText((CharSequence) view.getTag())
                    .withListAdapter(adapter)
                    .withOnApplyListener(text -> {
                        // Text and tag are kept equal here, so the next dialogue opens with the
                        // applied value.
                        view.setText(text);
                        view.setTag(text);
                    }).build();
            // dialogueLabelId is used only as the fragment's tag string in the fragment manager.
            dialogue.show(getSupportFragmentManager(), getString(dialogueLabelId));
        });
        return view;
    }

    /**
     * The EBC strings from the array resource are shown through EbcSpinnerAdapter.
     * initOpticalAppearanceViews later matches its items against String values.
     */
    private void initEbcSpinner() {
        beerColourEbcSpinner = findView(R.id.edit_tasting_ebc_spinner);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ebc_values,
                android.R.layout.simple_spinner_item);
        // Sets the drop-down layout on the inner adapter before it is wrapped.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beerColourEbcSpinner.setAdapter(EbcSpinnerAdapter.getInstance(adapter));
    }

    /**
     * Clarity uses the same dialogue pattern as beer colour, with its own suggestion array and
     * column.
     */
    private void initBeerClarityDescriptionTextView() {
        beerClarityDescriptionTextView = initSuggestionDialogueOpeningTextView(R.id.edit_tasting_beer_clarity_text_view,
                R.array.beer_clarity, BierverkostungContract.TastingEntry.COLUMN_CLARITY_DESCRIPTION,
                R.string.edit_tasting_beer_clarity_dialogue_title,
                R.string.edit_tasting_beer_clarity_label);
    }

    /**
     * Free text with suggestions drawn from the foam colour column of earlier tastings.
     */
    private void initFoamColourEditText() {
        foamColourEditText = initAutoCompleteTextView(R.id.edit_tasting_foam_colour_edit_text,
                BierverkostungContract.TastingEntry.COLUMN_FOAM_COLOUR);
    }

    private void initFoamStructureTextView() {
        foamStructureTextView = initSuggestionDialogueOpeningTextView(R.id.edit_tasting_foam_structure_text_view,
                R.array.foam_structures, BierverkostungContract.TastingEntry.COLUMN_FOAM_STRUCTURE,
                R.string.edit_tasting_foam_structure_dialogue_title,
                R.string.edit_tasting_foam_structure_label);
    }

    /**
     * Each scent component gets the suggestion groups for its category. The column names the
     * database field the dialogue works with.
     */
    private void initFruitScentComponent() {
        fruitScentComponent = initTastingComponentView(R.id.edit_tasting_fruit_component_view,
                BierverkostungContract.TastingEntry.COLUMN_FRUIT_DESCRIPTION, scentSuggestions.getFruityGroups());
    }

    private void initFlowerScentComponent() {
        flowerScentComponent = initTastingComponentView(R.id.edit_tasting_flower_component_view,
                BierverkostungContract.TastingEntry.COLUMN_FLOWER_DESCRIPTION, scentSuggestions.getFloweryGroups());
    }

    private void initVegetalScentComponent() {
        vegetalScentComponent = initTastingComponentView(R.id.edit_tasting_vegetal_component_view,
                BierverkostungContract.TastingEntry.COLUMN_VEGETAL_DESCRIPTION, scentSuggestions.getVegetalGroups());
    }

    private void initSpicyScentComponent() {
        spicyScentComponent = initTastingComponentView(R.id.edit_tasting_spicy_component_view,
                BierverkostungContract.TastingEntry.COLUMN_SPICY_DESCRIPTION, scentSuggestions.getSpicyGroups());
    }

    private void initWarmthMintedScentComponent() {
        warmthMintedScentComponent = initTastingComponentView(R.id.edit_tasting_warmth_minted_component_view,
                BierverkostungContract.TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION,
                scentSuggestions.getWarmthMintedGroups());
    }

    /**
     * Last of the six scent components; all use the same helper and differ only in view id, column
     * and group list.
     */
    private void initBiologicalScentComponent() {
        biologicalScentComponent = initTastingComponentView(R.id.edit_tasting_biological_component_view,
                BierverkostungContract.TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION,
                scentSuggestions.getBiologicalGroups());
    }

    private void initMouthfeelDescriptionTextView() {
        mouthfeelDescriptionTextView = initSuggestionDialogueOpeningTextView(
                R.id.edit_tasting_mouthfeel_description_text_view, R.array.mouthfeel_descriptions,
                BierverkostungContract.TastingEntry.COLUMN_MOUTHFEEL_DESCRIPTION,
                R.string.edit_tasting_mouthfeel_dialogue_title,
                R.string.edit_tasting_mouthfeel_label);
    }

    /**
     * A click opens a TastingComponentDialogFragment titled with the view's label. It starts from
     * the TastingComponent in the view's tag, or null if none has been applied. When groups is
     * null or empty, as for the aftertaste, the dialogue gets no suggestion adapter.
     */
    private TastingComponentView initTastingComponentView(final int viewId,
                                                          final Column column,
                                                          final List<ExpandableSuggestionListAdapter.Group> groups) {
        final TastingComponentView view = findView(viewId);
        view.setOnClickListener(clickedView -> {
            final ExpandableSuggestionListAdapter adapter;
            // The adapter is built per click and only when there are groups to show.
            if (null != groups && !groups.isEmpty()) {
                adapter = ExpandableSuggestionListAdapter.getInstance(this, groups);
            } else {
                adapter = null;
            }

            final TastingComponentDialogFragment dialogue = TastingComponentDialogFragment.getBuilder(this, column)
                    .withDialogueTitle(view.getLabelText())
                    .withRatingLabel(getString(R.string.edit_tasting_rating_label))
                    .withSuggestionListAdapter(adapter)
                    .withSourceTastingComponent((TastingComponent) view.getTag())
                    .withOnApplyListener(newOnApplyListener(view))
                    .build();
            // The label text doubles as the fragment's tag string.
            dialogue.show(getSupportFragmentManager(), view.getLabelText());
        });
        return view;
    }

    /**
     * Static, and bound to one view, so each component view gets its own listener. The description
     * is trimmed with CommaDelimiterTrimmer before it is both stored and shown, so tag and text
     * always carry the same trimmed string.
     */
    private static TastingComponentDialogFragment.OnApplyListener newOnApplyListener(TastingComponentView view) {
        return (descriptionText, rating) -> {
            final String trimmed = CommaDelimiterTrimmer.trim(descriptionText);
            // The immutable component becomes the single source of truth for this view's saved
            // value.
            final TastingComponent result = ImmutableTastingComponent.of(trimmed, rating);
            view.setTag(result);
            view.setDescriptionText(trimmed);
            view.setRatingValue(rating);
        };
    }

    private void initBodyDescriptionTextView() {
        bodyDescriptionTextView = initSuggestionDialogueOpeningTextView(
                R.id.edit_tasting_body_description_text_view, R.array.body_descriptions,
                BierverkostungContract.TastingEntry.COLUMN_BODY_DESCRIPTION,
                R.string.edit_tasting_body_dialogue_title,
                R.string.edit_tasting_body_label);
    }

    /**
     * The aftertaste passes null groups, so its dialogue has no suggestion list.
     */
    private void initAftertasteComponent() {
        aftertasteComponent = initTastingComponentView(R.id.edit_tasting_aftertaste_description_edit_text,
                BierverkostungContract.TastingEntry.COLUMN_AFTERTASTE_DESCRIPTION, null);
    }

    /**
     * Uses the multi-token variant, so suggestions appear for each comma-separated food entry.
     */
    private void initFoodRecommendationEditText() {
        foodRecommendationEditText = initMultiAutoCompleteTextView(R.id.edit_tasting_food_recommendation_edit_text,
                BierverkostungContract.TastingEntry.COLUMN_FOOD_RECOMMENDATION);
    }

    /**
     * Suggestions are read from the given string column of stored tastings.
     */
    private AutoCompleteTextView initAutoCompleteTextView(final int viewId,
                                                          final Column<String> column) {
        final AutoCompleteTextView view = findView(viewId);
        view.setAdapter(DbColumnArrayAdapter.getInstance(this,
                BierverkostungContract.TastingEntry.CONTENT_URI_SINGLE_COLUMN, column));
        // A threshold of 1 shows suggestions after the first typed character instead of the
        // default two.
        view.setThreshold(1);
        return view;
    }

    private MultiAutoCompleteTextView initMultiAutoCompleteTextView(final int viewId,
                                                                    final Column<String> column) {
        final MultiAutoCompleteTextView view = findView(viewId);
        view.setAdapter(DbColumnArrayAdapter.getInstance(this,
                BierverkostungContract.TastingEntry.CONTENT_URI_SINGLE_COLUMN, column));
        // CommaTokenizer splits the text at commas, so "bread, cheese" gets suggestions for
        // "cheese" on its own.
        view.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        view.setThreshold(1);
        return view;
    }

    private void initTotalImpressionRatingBar() {
        totalImpressionRating = findView(R.id.edit_tasting_total_impression_rating);
        totalImpressionRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            // The lowest allowed overall rating.
            private static final float MIN_RATING = 1.0f;

            @Override
            public void onRatingChanged(final RatingBar ratingBar,
                                        final float rating,
                                        final boolean fromUser) {
                // fromUser is not checked, so values set by code are raised too. For example, a
                // change to 0.5 or 0 is put back to 1.0. Because the listener is attached before
                // the edit path calls setProgress, a stored rating that maps below 1.0 also ends
                // up at 1.0.
                if (MIN_RATING > rating) {
                    totalImpressionRating.setRating(MIN_RATING);

                }
            }

        });
    }

    /**
     * Disabled until enableSaveButtonIfPossible finds both a date tag and a beer tag.
     */
    private void initSaveTastingButton() {
        saveTastingButton = findView(R.id.edit_tasting_save_button);
        saveTastingButton.setEnabled(false);
    }

    /**
     * Keys are view ids turned into strings, plus DATE_KEY and BEER_KEY. They mirror what
     * onSaveInstanceState writes, so adding a view means updating both methods.
     */
    private void restoreInstanceState(@Nullable final Bundle savedInstanceState) {
        // A null bundle means a fresh start, and the defaults or the edited tasting's values stay.
        if (null == savedInstanceState) {
            return;
        }

        restoreText(savedInstanceState, dateEditText);
        if (savedInstanceState.containsKey(DATE_KEY)) {
            // Restores the Date behind the shown text; without it the save actions would format a
            // different date from the one displayed.
            dateEditText.setTag(savedInstanceState.getSerializable(DATE_KEY));
        }
        restoreText(savedInstanceState, locationEditText);
        restoreText(savedInstanceState, beerTextView);
        if (savedInstanceState.containsKey(BEER_KEY)) {
            // The Beer tag is restored separately from its two-line text.
            beerTextView.setTag(savedInstanceState.getParcelable(BEER_KEY));
        }
        restoreText(savedInstanceState, beerColourTextView);
        // Falls back to position 0 when the key is missing.
        beerColourEbcSpinner.setSelection(
                savedInstanceState.getInt(String.valueOf(R.id.edit_tasting_ebc_spinner), 0));
        restoreText(savedInstanceState, beerColourDescriptionEditText);
        restoreText(savedInstanceState, beerClarityDescriptionTextView);
        restoreText(savedInstanceState, foamColourEditText);
        restoreText(savedInstanceState, foamStructureTextView);
        restoreRating(savedInstanceState, foamStabilityRating);
        restoreTastingComponent(savedInstanceState, fruitScentComponent);
        restoreTastingComponent(savedInstanceState, flowerScentComponent);
        restoreTastingComponent(savedInstanceState, vegetalScentComponent);
        restoreTastingComponent(savedInstanceState, spicyScentComponent);
        restoreTastingComponent(savedInstanceState, warmthMintedScentComponent);
        restoreTastingComponent(savedInstanceState, biologicalScentComponent);
        restoreRating(savedInstanceState, bitternessRating);
        restoreRating(savedInstanceState, sweetnessRating);
        restoreRating(savedInstanceState, acidityRating);
        restoreText(savedInstanceState, mouthfeelDescriptionTextView);
        restoreRating(savedInstanceState, fullBodiedRating);
        restoreText(savedInstanceState, bodyDescriptionTextView);
        restoreTastingComponent(savedInstanceState, aftertasteComponent);
        restoreText(savedInstanceState, foodRecommendationEditText);
        restoreText(savedInstanceState, totalImpressionNotesEditText);
        restoreRating(savedInstanceState, totalImpressionRating);
        // Restored last, so the saved enabled state replaces whatever the date and beer
        // restoration would suggest.
        restoreButton(savedInstanceState, saveTastingButton);
    }

    /**
     * Only the shown text is put back; the view's tag is not touched here.
     */
    private static void restoreText(@Nonnull final Bundle savedInstanceState,
                                    @Nonnull final TextView view) {
        final String key = String.valueOf(view.getId());
        if (savedInstanceState.containsKey(key)) {
            view.setText(savedInstanceState.getCharSequence(key));
        }
    }

    /**
     * Works for both SeekBar and RatingBar, since both are ProgressBars and their value is saved
     * as integer progress.
     */
    private static void restoreRating(@Nonnull final Bundle savedInstanceState,
                                      @Nonnull final ProgressBar ratingBar) {
        final String key = String.valueOf(ratingBar.getId());
        if (savedInstanceState.containsKey(key)) {
            ratingBar.setProgress(savedInstanceState.getInt(key));
        }
    }

    /**
     * The restored component becomes the tag again. The description text is set only when present,
     * otherwise the view keeps its current text. A missing rating shows as 0.
     */
    private static void restoreTastingComponent(@Nonnull final Bundle savedInstanceState,
                                                @Nonnull final TastingComponentView view) {
        final String key = String.valueOf(view.getId());
        if (savedInstanceState.containsKey(key)) {
            final TastingComponent value = savedInstanceState.getParcelable(key);
            view.setTag(value);
            final Maybe<String> description = value.getDescription();
            if (description.isPresent()) {
                view.setDescriptionText(description.get());
            }
            view.setRatingValue(value.getRating().orElse(0));
        }
    }

    /**
     * Restores whether saving was possible before recreation.
     */
    private static void restoreButton(@Nonnull final Bundle savedInstanceState,
                                      @Nonnull final Button button) {
        final String key = String.valueOf(button.getId());
        if (savedInstanceState.containsKey(key)) {
            button.setEnabled(savedInstanceState.getBoolean(key));
        }
    }

    /**
     * Fills the views from the tasting being edited. Optional text fields map absent values to
     * null, which clears the view.
     */
    private void initViewsWithTastingProperties(final Tasting tastingToBeEdited) {
        final String tastingDate = tastingToBeEdited.getDate();
        final DateUtil dateUtil = DateUtil.getInstance(this);
        // If the stored string does not parse and null comes back, the current date set by
        // initDateTextView stays as text and tag.
        final Date date = dateUtil.tryToParseIsoDate(tastingDate);
        if (null != date) {
            dateEditText.setText(dateUtil.getLongString(date));
            dateEditText.setTag(date);
        }
        locationEditText.setText(tastingToBeEdited.getLocation().orElse(null));
        // Sets both the beer text and tag, and enables the save button, since the date tag is
        // never null at this point.
        saveSelectedBeerAsTag(tastingToBeEdited.getBeer());
        foodRecommendationEditText.setText(tastingToBeEdited.getFoodRecommendation().orElse(null));
        totalImpressionNotesEditText.setText(tastingToBeEdited.getTotalImpressionDescription().orElse(null));
        totalImpressionRating.setProgress(tastingToBeEdited.getTotalImpressionRating());

        // The grouped sections are filled by their own helpers, each writing tags where the views
        // use them.
        initOpticalAppearanceViews(tastingToBeEdited.getOpticalAppearance());
        initScentViews(tastingToBeEdited.getScent());
        initTasteViews(tastingToBeEdited.getTaste());
    }

    /**
     * Copies the optical appearance into its views. The EBC integer is looked up in the spinner by
     * its String form.
     */
    private void initOpticalAppearanceViews(final OpticalAppearance opticalAppearance) {
        setTextAndTagIfPresent(beerColourTextView, opticalAppearance.getBeerColour());
        // An absent EBC becomes "0". For example, an EBC of 20 becomes "20", and the loop selects
        // the position whose item equals "20".
        final String ebc = String.valueOf(opticalAppearance.getEbc().orElse(0));
        final SpinnerAdapter adapter = beerColourEbcSpinner.getAdapter();
        // The loop keeps going after a match, so the last matching position is selected. With no
        // match, the selection stays where it was.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ObjectUtil.areEqual(adapter.getItem(i), ebc)) {
                beerColourEbcSpinner.setSelection(i);

            }
        }
        beerColourDescriptionEditText.setText(opticalAppearance.getBeerColourDescription().orElse(null));
        setTextAndTagIfPresent(beerClarityDescriptionTextView, opticalAppearance.getBeerClarityDescription());
        foamColourEditText.setText(opticalAppearance.getFoamColour().orElse(null));
        setTextAndTagIfPresent(foamStructureTextView, opticalAppearance.getFoamStructureDescription());
        foamStabilityRating.setProgress(opticalAppearance.getFoamStability().orElse(0));
    }

    /**
     * Keeps text and tag in step for dialogue-backed views. An absent value clears both, so the
     * dialogue later opens empty.
     */
    private static void setTextAndTagIfPresent(final TextView view, final Maybe<String> maybe) {
        if (maybe.isPresent()) {
            view.setText(maybe.get());
            view.setTag(maybe.get());

        } else {
            view.setText(null);
            view.setTag(null);

        }
    }

    /**
     * Sets each scent view's tag, text and rating from the matching component of the stored scent.
     */
    private void initScentViews(final Scent scent) {
        initTastingComponentView(fruitScentComponent, scent.getFruitComponent());
        initTastingComponentView(flowerScentComponent, scent.getFlowerComponent());
        initTastingComponentView(vegetalScentComponent, scent.getVegetalComponent());
        initTastingComponentView(spicyScentComponent, scent.getSpicyComponent());
        initTastingComponentView(warmthMintedScentComponent, scent.getWarmthMintedComponent());
        initTastingComponentView(biologicalScentComponent, scent.getBiologicalComponent());
    }

    /**
     * Overload used when loading a stored tasting. The component becomes the tag, a missing
     * description clears the text and a missing rating shows as 0.
     */
    private static void initTastingComponentView(final TastingComponentView view,
                                                 final TastingComponent tastingComponent) {
        view.setTag(tastingComponent);
        view.setDescriptionText(tastingComponent.getDescription().orElse(null));
        view.setRatingValue(tastingComponent.getRating().orElse(0));
    }

    /**
     * Fills the taste section: absent ratings become 0 progress, and the description views get
     * text and tag together.
     */
    private void initTasteViews(final Taste taste) {
        bitternessRating.setProgress(taste.getBitternessRating().orElse(0));
        sweetnessRating.setProgress(taste.getSweetnessRating().orElse(0));
        acidityRating.setProgress(taste.getAcidityRating().orElse(0));
        setTextAndTagIfPresent(mouthfeelDescriptionTextView, taste.getMouthfeelDescription());
        fullBodiedRating.setProgress(taste.getFullBodiedRating().orElse(0));
        setTextAndTagIfPresent(bodyDescriptionTextView, taste.getBodyDescription());
        initTastingComponentView(aftertasteComponent, taste.getAftertaste());
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    @Nullable final Intent data) {
        // Both checks are needed; a cancelled pick or another request leaves the current beer in
        // place. With RESULT_OK, data is expected to carry the SELECTED_BEER extra.
        if (RESULT_OK == resultCode
                && SELECT_BEER_REQUEST_CODE == requestCode) {
            // Storing the chosen beer as the tag also re-evaluates the save button.
            final Beer selectedBeer = data.getParcelableExtra(SelectBeerActivity.SELECTED_BEER);
            saveSelectedBeerAsTag(selectedBeer);
            // Moves focus on to the next part of the form after a beer is chosen.
            beerColourTextView.requestFocus();
        }
    }

    /**
     * The view shows the beer name, plus the brewery name on a second line when there is one. For
     * example, a beer "Pils" from a brewery "B" shows as "Pils\nB", while one without a brewery
     * shows just "Pils".
     */
    private void saveSelectedBeerAsTag(final Beer selectedBeer) {
        final String beerName = selectedBeer.getName();
        final Maybe<? extends Brewery> breweryMaybe = selectedBeer.getBrewery();
        final String beerText = breweryMaybe.isPresent() ? beerName + "\n" + breweryMaybe.get().getName() : beerName;
        beerTextView.setText(beerText);
        // This tag, not the text, is what the save actions and onSaveInstanceState use.
        beerTextView.setTag(selectedBeer);
        enableSaveButtonIfPossible();
    }

    /**
     * The button is enabled exactly when both the date tag and the beer tag are non-null, and
     * disabled otherwise. This is called after every change to either tag.
     */
    private void enableSaveButtonIfPossible() {
        if (null != dateEditText.getTag()
                && null != beerTextView.getTag()) {
            saveTastingButton.setEnabled(true);

        } else {
            saveTastingButton.setEnabled(false);

        }
    }

    /**
     * Writes each view's value under its id as a String key. The Date and Beer tags go under their
     * own keys, and components are parcelled only when they are set.
     */
    @Override
    protected void onSaveInstanceState(@Nonnull final Bundle outState) {
        super.onSaveInstanceState(outState);

        saveText(dateEditText, outState);
        // The tag is stored as a Date, matching the getSerializable read in restoreInstanceState.
        outState.putSerializable(DATE_KEY, (Date) dateEditText.getTag());
        saveText(locationEditText, outState);
        saveText(beerTextView, outState);
        final Object selectedBeer = beerTextView.getTag();
        // The beer is skipped while no beer is chosen, so a restore then leaves the beer tag
        // unset.
        if (null != selectedBeer) {
            outState.putParcelable(BEER_KEY, (Beer) selectedBeer);
        }
        saveText(beerColourTextView, outState);
        // The position is stored under the spinner's id, the same key restoreInstanceState reads
        // with a fallback of 0.
        outState.putInt(String.valueOf(R.id.edit_tasting_ebc_spinner), beerColourEbcSpinner.getSelectedItemPosition());
        saveText(beerColourDescriptionEditText, outState);
        saveText(beerClarityDescriptionTextView, outState);
        saveText(foamColourEditText, outState);
        saveText(foamStructureTextView, outState);
        saveRating(foamStabilityRating, outState);
        saveTastingComponent(fruitScentComponent, outState);
        saveTastingComponent(flowerScentComponent, outState);
        saveTastingComponent(vegetalScentComponent, outState);
        saveTastingComponent(spicyScentComponent, outState);
        saveTastingComponent(warmthMintedScentComponent, outState);
        saveTastingComponent(biologicalScentComponent, outState);
        saveRating(bitternessRating, outState);
        saveRating(sweetnessRating, outState);
        saveRating(acidityRating, outState);
        saveText(mouthfeelDescriptionTextView, outState);
        saveRating(fullBodiedRating, outState);
        saveText(bodyDescriptionTextView, outState);
        saveTastingComponent(aftertasteComponent, outState);
        saveText(foodRecommendationEditText, outState);
        saveText(totalImpressionNotesEditText, outState);
        saveRating(totalImpressionRating, outState);
        // Saving the enabled state keeps an in-progress or finished save from being offered again
        // after recreation.
        saveButton(saveTastingButton, outState);
    }

    /**
     * Stores the CharSequence as it is, so styled text survives as far as the Bundle keeps it.
     */
    private static void saveText(final TextView view, final Bundle outState) {
        outState.putCharSequence(String.valueOf(view.getId()), view.getText());
    }

    /**
     * Progress is saved as an int, which restoreRating reads back with setProgress.
     */
    private static void saveRating(final ProgressBar ratingBar, final Bundle outState) {
        outState.putInt(String.valueOf(ratingBar.getId()), ratingBar.getProgress());
    }

    /**
     * Untouched components have a null tag and write no key, so restoreTastingComponent skips
     * them.
     */
    private static void saveTastingComponent(final TastingComponentView view, final Bundle outState) {
        final Object tag = view.getTag();
        if (null != tag) {
            final TastingComponent value = (TastingComponent) tag;
            outState.putParcelable(String.valueOf(view.getId()), value);
        }
    }

    private static void saveButton(final Button button, final Bundle outState) {
        outState.putBoolean(String.valueOf(button.getId()), button.isEnabled());
    }

    /**
     * Public with a View parameter so it can be used as a click handler; onFinish calls it with
     * null. It starts the selected save action, which stores the tasting asynchronously.
     */
    public void saveTasting(final View ignored) {
        saveAction.run();
        // The button is disabled after the save is started. A later onFinish call therefore skips
        // the save dialogue and goes straight to super.onFinish. The save action finishes the
        // activity once its result is set.
        saveTastingButton.setEnabled(false);
    }

    /**
     * Called back by the insert or update handler with the stored tasting. It hands that tasting
     * to the caller under EDITED_TASTING with RESULT_OK.
     */
    private void setResultAndFinish(final Tasting tasting) {
        final Intent result = new Intent();
        result.putExtra(EDITED_TASTING, tasting);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * While the save button is enabled, leaving asks the user to save or discard. Saving goes
     * through saveTasting, and discarding falls through to the base onFinish.
     */
    @Override
    protected void onFinish() {
        if (saveTastingButton.isEnabled()) {
            final SaveEntityDialogue saveEntityDialogue = SaveEntityDialogue.getBuilder(this)
                    .setTitle(R.string.edit_beer_exit_title)
                    .setMessage(getString(R.string.edit_beer_save_before_exit))
                    .setOnSaveEntityListener(view -> saveTasting(null))
                    .setOnDiscardEntityListener(view -> super.onFinish())
                    .build();
            saveEntityDialogue.show();

        } else {
            super.onFinish();

        }
    }

    /**
     * Opens a DatePickerDialog and writes the picked date into the date view's tag and text, then
     * re-checks the save button.
     */
    private final class OnShowDatePickerListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // A new Calendar at the current moment, so the picker starts on today rather than on
            // the date already chosen. The time of day of this moment stays in the resulting Date.
            final Calendar calendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener listener = (spinnerView, year, month, day) -> {
                // The day of month is reset first so that changing year and
                // month does not roll over into another month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // Only the date fields were set, so the hours, minutes and seconds are those from
                // when the dialogue was opened.
                final Date date = calendar.getTime();
                final DateUtil dateUtil = DateUtil.getInstance(view.getContext());
                dateEditText.setTag(date);
                dateEditText.setText(dateUtil.getLongString(date));
                // Picking a date can enable saving once a beer has been chosen.
                enableSaveButtonIfPossible();

            };
            // Calendar.MONTH and the picker both count months from 0, so the value is passed
            // through without adjusting it.
            new DatePickerDialog(view.getContext(), listener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

        }

    }

    /**
     * Builds a new Tasting from the current form state and inserts it. Texts and progress values
     * are read straight from the views, and component values come from the view tags, which stay
     * null when a component was never applied.
     */
    @NotThreadSafe
    private final class SaveNewTastingAction implements Runnable {

        @Override
        public void run() {
            // Both casts rely on the tag convention: the date view holds a Date and the beer view
            // holds a Beer.
            final Date date = (Date) dateEditText.getTag();
            final Beer selectedBeer = (Beer) beerTextView.getTag();
            // The EBC passes through String.valueOf, so a null selected item would become the
            // string "null".
            final OpticalAppearance opticalAppearance = OpticalAppearanceBuilder.getInstance()
                    .beerColour(beerColourTextView.getText())
                    .ebc(String.valueOf(beerColourEbcSpinner.getSelectedItem()))
                    .beerColourDescription(beerColourDescriptionEditText.getText())
                    .beerClarityDescription(beerClarityDescriptionTextView.getText())
                    .foamColour(foamColourEditText.getText())
                    .foamStructureDescription(foamStructureTextView.getText())
                    .foamStability(foamStabilityRating.getProgress())
                    .build();

            // Each scent part is the tag set by the component dialogue, by a restore or by the
            // edit path, and null otherwise.
            final Scent scent = ScentBuilder.getInstance()
                    .fruit((TastingComponent) fruitScentComponent.getTag())
                    .flower((TastingComponent) flowerScentComponent.getTag())
                    .vegetal((TastingComponent) vegetalScentComponent.getTag())
                    .spicy((TastingComponent) spicyScentComponent.getTag())
                    .warmthMinted((TastingComponent) warmthMintedScentComponent.getTag())
                    .biological((TastingComponent) biologicalScentComponent.getTag())
                    .build();

            // Ratings are the raw SeekBar progress values; descriptions are the current view
            // texts.
            final Taste taste = TasteBuilder.getInstance()
                    .bitternessRating(bitternessRating.getProgress())
                    .sweetnessRating(sweetnessRating.getProgress())
                    .acidityRating(acidityRating.getProgress())
                    .mouthfeelDescription(mouthfeelDescriptionTextView.getText())
                    .fullBodiedRating(fullBodiedRating.getProgress())
                    .bodyDescription(bodyDescriptionTextView.getText())
                    .aftertaste((TastingComponent) aftertasteComponent.getTag())
                    .build();

            final DateUtil dateUtil = DateUtil.getInstance(EditTastingActivity.this);
            // The date is saved as a short ISO string, the format that the edit path parses back
            // with tryToParseIsoDate. The selected beer is a required builder argument.
            final Tasting tasting = TastingBuilder.newInstance(dateUtil.getShortIsoString(date), selectedBeer)
                    .location(locationEditText.getText())
                    .opticalAppearance(opticalAppearance)
                    .scent(scent)
                    .taste(taste)
                    .foodRecommendation(foodRecommendationEditText.getText())
                    .totalImpressionDescription(totalImpressionNotesEditText.getText())
                    .totalImpressionRating(totalImpressionRating.getProgress())
                    .build();

            // RESULT_OK and the EDITED_TASTING extra are set, and the activity finishes, only when
            // the handler hands back the stored tasting.
            InsertHandler.async(getContentResolver(), EditTastingActivity.this::setResultAndFinish)
                    .startInsert(tasting);
        }

    }

    /**
     * Mirrors SaveNewTastingAction but keeps the identity of the tasting being edited and sends an
     * update instead of an insert.
     */
    @NotThreadSafe
    private final class SaveEditedTastingAction implements Runnable {

        /**
         * The tasting passed in through EDIT_TASTING; only its id and revision are used when
         * saving.
         */
        private final Tasting tastingToBeEdited;

        private SaveEditedTastingAction(final Tasting tastingToBeEdited) {
            this.tastingToBeEdited = tastingToBeEdited;
        }

        @Override
        public void run() {
            // Read from the tags at save time, so later edits to date or beer are the ones that
            // get saved.
            final Date date = (Date) dateEditText.getTag();
            final Beer selectedBeer = (Beer) beerTextView.getTag();

            final OpticalAppearance opticalAppearance = OpticalAppearanceBuilder.getInstance()
                    .beerColour(beerColourTextView.getText())
                    .ebc(String.valueOf(beerColourEbcSpinner.getSelectedItem()))
                    .beerColourDescription(beerColourDescriptionEditText.getText())
                    .beerClarityDescription(beerClarityDescriptionTextView.getText())
                    .foamColour(foamColourEditText.getText())
                    .foamStructureDescription(foamStructureTextView.getText())
                    .foamStability(foamStabilityRating.getProgress())
                    .build();

            // Components are rebuilt from the current tags, which the edit path filled from the
            // original scent.
            final Scent scent = ScentBuilder.getInstance()
                    .fruit((TastingComponent) fruitScentComponent.getTag())
                    .flower((TastingComponent) flowerScentComponent.getTag())
                    .vegetal((TastingComponent) vegetalScentComponent.getTag())
                    .spicy((TastingComponent) spicyScentComponent.getTag())
                    .warmthMinted((TastingComponent) warmthMintedScentComponent.getTag())
                    .biological((TastingComponent) biologicalScentComponent.getTag())
                    .build();

            final Taste taste = TasteBuilder.getInstance()
                    .bitternessRating(bitternessRating.getProgress())
                    .sweetnessRating(sweetnessRating.getProgress())
                    .acidityRating(acidityRating.getProgress())
                    .mouthfeelDescription(mouthfeelDescriptionTextView.getText())
                    .fullBodiedRating(fullBodiedRating.getProgress())
                    .bodyDescription(bodyDescriptionTextView.getText())
                    .aftertaste((TastingComponent) aftertasteComponent.getTag())
                    .build();

            final DateUtil dateUtil = DateUtil.getInstance(EditTastingActivity.this);
            // The original id selects the row to update, and the revision is the original's
            // incremented by one.
            final Tasting tasting = TastingBuilder.newInstance(dateUtil.getShortIsoString(date), selectedBeer)
                    .id(tastingToBeEdited.getId())
                    .revision(tastingToBeEdited.getRevision().increment())
                    .location(locationEditText.getText())
                    .opticalAppearance(opticalAppearance)
                    .scent(scent)
                    .taste(taste)
                    .foodRecommendation(foodRecommendationEditText.getText())
                    .totalImpressionDescription(totalImpressionNotesEditText.getText())
                    .totalImpressionRating(totalImpressionRating.getProgress())
                    .build();

            // As with the insert, the result is set and the activity finishes only in the
            // handler's callback.
            UpdateHandler.async(getContentResolver(), EditTastingActivity.this::setResultAndFinish)
                    .startUpdate(tasting);
        }
    }
}
