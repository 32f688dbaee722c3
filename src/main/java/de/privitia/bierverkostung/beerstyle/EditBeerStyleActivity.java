/*
 * Lets the user name a new beer style or rename an existing one, then saves it asynchronously.
 * onCreate picks the mode from the intent extras. Without EDIT_BEER_STYLE it inserts a new style;
 * otherwise it prefills the name and updates the given style. The chosen Runnable is kept in
 * saveAction and run by saveBeerStyle, and the insert or update callback passes its style to
 * setResult.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.BaseActivity;
import de.privitia.bierverkostung.common.ButtonEnablingTextWatcher;
import de.privitia.bierverkostung.data.InsertHandler;
import de.privitia.bierverkostung.data.UpdateHandler;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Activity for editing beer styles.
 *
 */
@NotThreadSafe
public final class EditBeerStyleActivity
    extends BaseActivity
{

    /**
     * Result key for the saved style returned to the caller.
     */
    public static final String EDITED_BEER_STYLE = "editedBeerStyle";

    /**
     * Intent key for the style to edit; its presence selects edit mode.
     */
    public static final String EDIT_BEER_STYLE = "beerStyleToBeEdited";

    private TextView nameTextView = null;

    private Button saveButton = null;

    /**
     * Set in onCreate to one of the two save actions.
     */
    private Runnable saveAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_beer_style);
        // The button must be initialised before the text view, since the text watcher is built
        // from saveButton; reversed, the watcher would get null.
        initSaveBeerStyleButton();
        initBeerStyleNameTextView();

        final Intent intent = getIntent();
        if (isAddNewBeerStyleActivity(intent.getExtras())) {
            setTitle(getString(R.string.add_beer_style_activity_name));
            saveAction = new SaveNewBeerStyleAction();
        } else {
            setTitle(getString(R.string.edit_beer_style_activity_name));
            final BeerStyle beerStyleToBeEdited = intent.getParcelableExtra(EDIT_BEER_STYLE);
            // The text watcher is already attached, so it sees this prefilled name.
            nameTextView.setText(beerStyleToBeEdited.getName());
            saveAction = new SaveEditedBeerStyleAction(beerStyleToBeEdited);
        }

    }

    private void initSaveBeerStyleButton()
    {
        saveButton = findView(R.id.edit_beer_style_save_button);
        saveButton.setEnabled(false);
    }

    private void initBeerStyleNameTextView()
    {
        nameTextView = findView(R.id.edit_beer_style_name_edit_text);
        nameTextView.addTextChangedListener(new ButtonEnablingTextWatcher(saveButton));
    }

    private static boolean isAddNewBeerStyleActivity(Bundle extras)
    {
        // Missing extras and a missing EDIT_BEER_STYLE key both mean add mode. For example,
        // SelectBeerStyleActivity's add button starts this activity with no extras.
        return extras == null || !extras.containsKey(EDIT_BEER_STYLE);
    }

    /**
     * saveAction is always set in onCreate before this can run. The activity finishes from the
     * handler's callback, once the result is set.
     */
    public void saveBeerStyle(View saveButton)
    {
        saveAction.run();
    }

    /**
     * The style is returned with RESULT_OK under EDITED_BEER_STYLE, which SelectBeerStyleActivity
     * reads in onActivityResult. The activity then finishes.
     */
    private void setResult(BeerStyle result)
    {
        final Intent data = new Intent();
        data.putExtra(EDITED_BEER_STYLE, result);
        setResult(RESULT_OK, data);
        finish();
    }

    @NotThreadSafe
    private final class SaveEditedBeerStyleAction
        implements Runnable
    {

        private final BeerStyle beerStyleToBeChanged;

        private SaveEditedBeerStyleAction(BeerStyle beerStyleToBeChanged)
        {
            this.beerStyleToBeChanged = beerStyleToBeChanged;
        }

        @Override
        public void run()
        {
            // setName returns the same instance when the name is unchanged, and otherwise a copy
            // with an incremented revision. That result is sent to the update, and the callback's
            // style goes to setResult.
            UpdateHandler.async(getContentResolver(),
                (BeerStyle beerStyle) -> EditBeerStyleActivity.this.setResult(beerStyle))
                .startUpdate(beerStyleToBeChanged.setName(nameTextView.getText()));
        }
    }

    @NotThreadSafe
    private final class SaveNewBeerStyleAction
        implements Runnable
    {

        @Override
        public void run()
        {
            // The factory gives the new style fresh common data; an empty name is rejected by
            // ImmutableBeerStyle's constructor.
            InsertHandler.async(getContentResolver(),
                (BeerStyle beerStyle) -> EditBeerStyleActivity.this.setResult(beerStyle))
                .startInsert(BeerStyleFactory.newBeerStyle(nameTextView.getText()));
        }
    }
}
