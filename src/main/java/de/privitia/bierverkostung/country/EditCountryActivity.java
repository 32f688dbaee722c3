/*
 * Adds a new country or renames an existing one. The mode depends on whether the launch intent
 * carries EDIT_COUNTRY. onCreate stores one of two Runnable save actions in saveAction, and
 * saveCountry, called from the save button, runs it. A new country is inserted through
 * InsertHandler and returned to the caller under NEW_COUNTRY. An edited country is written through
 * UpdateHandler only if its name actually changed. The save button starts disabled and is driven
 * by a text watcher on the name field.
 */
package de.privitia.bierverkostung.country;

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
 * Activity for adding a new country or editing an existing one.
 */
@NotThreadSafe
public final class EditCountryActivity extends BaseActivity
{

    /**
     * Name of the intent parameter used to pass the country that should be
     * edited.
     */
    public static final String EDIT_COUNTRY = "countryToBeEdited";

    /**
     * Name of the parameter that will be set if a country was added.
     *
     * @see android.app.Activity#setResult(int, Intent)
     */
    public static final String NEW_COUNTRY = "newCountry";

    /**
     * Null until onCreate runs; it holds the name typed by the user for both save actions.
     */
    private TextView nameTextView = null;

    private Button saveButton = null;

    /**
     * Null before onCreate, so saveCountry must not run earlier.
     */
    private Runnable saveAction = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_country);
        // The button must be found first, since initCountryNameTextView hands saveButton to the
        // text watcher; swapping the calls would give the watcher null.
        initSaveCountryButton();
        initCountryNameTextView();

        final Bundle extras = getIntent().getExtras();

        // With no extras at all, or extras without EDIT_COUNTRY, the screen adds a country.
        if (isAddNewCountryActivity(extras))
        {
            setTitle(getString(R.string.add_country_activity_name));
            saveAction = new SaveNewCountryAction();
        }
        else
        {
            setTitle(getString(R.string.edit_country_activity_name));

            // Setting the old name fires the watcher registered in initCountryNameTextView.
            final Country countryToBeEdited = extras.getParcelable(EDIT_COUNTRY);
            nameTextView.setText(countryToBeEdited.getName());
            saveAction = new SaveEditedCountryAction(countryToBeEdited);
        }
    }

    private void initSaveCountryButton()
    {
        saveButton = findView(R.id.edit_country_save_button);
        // Disabled at first because ImmutableCountry does not accept an empty name, and the field
        // starts empty.
        saveButton.setEnabled(false);
    }

    private void initCountryNameTextView()
    {
        nameTextView = findView(R.id.edit_country_name_edit_text);
        nameTextView.addTextChangedListener(
                new ButtonEnablingTextWatcher(saveButton));
    }

    private static boolean isAddNewCountryActivity(final Bundle extras)
    {
        return null == extras || !extras.containsKey(EDIT_COUNTRY);
    }

    /**
     * Persists the edited country information to the data base.
     *
     * @param view Reference to the view that invokes this method. It must be
     *             the save country button.
     */
    public void saveCountry(final View view)
    {
        // Runs whichever action onCreate chose.
        saveAction.run();
    }

    @NotThreadSafe
    private final class SaveEditedCountryAction implements Runnable
    {

        private final Country countryToBeEdited;

        private SaveEditedCountryAction(final Country countryToBeEdited)
        {
            this.countryToBeEdited = countryToBeEdited;
        }

        @Override
        public void run()
        {
            // setName returns the same instance when the text equals the current name. Otherwise
            // it returns a copy with an incremented revision, so the equals check below detects an
            // unchanged name.
            final Country countryToBeUpdated = countryToBeEdited
                    .setName(nameTextView.getText());

            if (countryToBeEdited.equals(countryToBeUpdated))
            {
                // Nothing changed, so the screen closes without touching the database and without
                // setting a result.
                finish();
            }
            else
            {
                // The callback closes the screen once the update finishes; no result intent is set
                // for edits.
                UpdateHandler
                        .async(getContentResolver(), (i) -> finish())
                        .startUpdate(countryToBeUpdated);
            }
        }
    }

    @NotThreadSafe
    private final class SaveNewCountryAction implements Runnable
    {

        @Override
        public void run()
        {
            // The callback gets the inserted country and returns it under NEW_COUNTRY with
            // RESULT_OK, which SelectCountryActivity reads in onActivityResult.
            InsertHandler.async(getContentResolver(), (final Country country) ->
            {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra(NEW_COUNTRY, country);
                setResult(RESULT_OK, resultIntent);
                finish();
            }).startInsert(CountryFactory.newCountry(nameTextView.getText()));
        }
    }
}
