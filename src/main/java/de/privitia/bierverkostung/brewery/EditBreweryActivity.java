/*
 * Lets the user add a new brewery or edit one passed in the EDIT_BREWERY extra. onCreate wires up
 * the views, picks the save action based on whether that extra is present, and restores saved
 * input. The country is chosen in SelectCountryActivity and kept as the tag of the country view;
 * the save actions and the instance-state code read it back from there. Saving inserts or updates
 * asynchronously, and the callback returns the stored brewery under EDITED_BREWERY with RESULT_OK
 * before finishing.
 */
package de.privitia.bierverkostung.brewery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.BaseActivity;
import de.privitia.bierverkostung.common.ButtonEnablingTextWatcher;
import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.SelectCountryActivity;
import de.privitia.bierverkostung.data.InsertHandler;
import de.privitia.bierverkostung.data.UpdateHandler;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class EditBreweryActivity extends BaseActivity
{
    /**
     * These intent extra keys are shared with callers. The NEW_ keys below are used only inside
     * the instance-state bundle.
     */
    public static final String EDIT_BREWERY = "breweryToBeEdited";
    public static final String EDITED_BREWERY = "editedBrewery";
    private static final String NEW_BREWERY_NAME = "newBreweryName";
    private static final String NEW_BREWERY_LOCATION = "newBreweryLocation";
    private static final String NEW_BREWERY_COUNTRY = "newBreweryCountry";
    /**
     * onActivityResult matches this code to recognise the result of the country selection.
     */
    private static final int SELECT_COUNTRY_REQUEST_CODE = 135;
    private TextView nameTextView = null;
    private TextView locationTextView = null;
    private TextView countryTextView = null;
    private Button saveBreweryButton = null;
    /**
     * Assigned once in onCreate. saveBrewery calls it without a null check.
     */
    private Runnable saveAction = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_brewery);

        // The button must be initialised before the name view, because the name's text watcher is
        // built with the button.
        initSaveBreweryButton();
        initBreweryNameTextView();
        initBreweryLocationTextView();
        initBreweryCountryTextView();

        final Brewery breweryToBeEdited = getIntent().getParcelableExtra(EDIT_BREWERY);

        if (breweryToBeEdited == null)
        {
            setTitle(getString(R.string.add_brewery_activity_name));
            saveAction = new SaveNewBreweryAction();
        }
        else
        {
            setTitle(getString(R.string.edit_brewery_activity_name));
            initViewsWithBreweryProperties(breweryToBeEdited);
            saveAction = new SaveEditedBreweryAction(breweryToBeEdited);
        }
        // Saved input is restored in both modes. In edit mode the views are filled from the extra
        // first.
        restore(savedInstanceState);
    }

    private void initSaveBreweryButton()
    {
        saveBreweryButton = findView(R.id.edit_brewery_save_button);
        // The button starts disabled, and the name view's ButtonEnablingTextWatcher controls it
        // from then on. A new brewery needs a non-empty name, because BreweryFactory checks for
        // that.
        saveBreweryButton.setEnabled(false);
    }

    private void initBreweryNameTextView()
    {
        nameTextView = findView(R.id.edit_brewery_name_edit_text);
        nameTextView.addTextChangedListener(new ButtonEnablingTextWatcher(saveBreweryButton));
    }

    private void initBreweryLocationTextView()
    {
        locationTextView = findView(R.id.edit_brewery_location_edit_text);
    }

    private void initBreweryCountryTextView()
    {
        countryTextView = findView(R.id.edit_brewery_country_text_view);
        countryTextView //
            .setOnClickListener(view -> {
                final Intent i = new Intent(EditBreweryActivity.this, SelectCountryActivity.class);
                startActivityForResult(i, SELECT_COUNTRY_REQUEST_CODE);
            });
    }

    private void restore(@Nullable final Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // In edit mode this overwrites the values just copied from the extra, so the user's
            // changes survive recreation.
            nameTextView.setText(savedInstanceState.getCharSequence(NEW_BREWERY_NAME));
            locationTextView.setText(savedInstanceState.getCharSequence(NEW_BREWERY_LOCATION));

            final Country country = savedInstanceState.getParcelable(NEW_BREWERY_COUNTRY);

            // Without a saved country, the tag keeps whatever initViewsWithBreweryProperties set,
            // or stays null.
            if (country != null)
            {
                countryTextView.setText(country.getName());
                countryTextView.setTag(country);
            }
        }
    }

    private void initViewsWithBreweryProperties(@Nonnull final Brewery brewery)
    {
        nameTextView.setText(brewery.getName());

        final Maybe<String> location = brewery.getLocation();

        if (location.isPresent())
        {
            locationTextView.setText(location.get());
        }

        final Maybe<Country> country = brewery.getCountry();

        if (country.isPresent())
        {
            Country theCountry = country.get();
            countryTextView.setText(theCountry.getName());
            // The tag holds the Country object itself, while the visible text is only its name.
            countryTextView.setTag(theCountry);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(NEW_BREWERY_NAME, nameTextView.getText());
        outState.putCharSequence(NEW_BREWERY_LOCATION, locationTextView.getText());

        // The tag is the only place the chosen country is held, so it must go into the bundle to
        // survive recreation.
        final Country country = (Country) countryTextView.getTag();

        if (country != null)
        {
            outState.putParcelable(NEW_BREWERY_COUNTRY, country);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A cancelled selection or a different request code leaves the current country unchanged.
        if (SELECT_COUNTRY_REQUEST_CODE == requestCode && RESULT_OK == resultCode)
        {
            final Country country = data.getParcelableExtra(SelectCountryActivity.SELECTED_COUNTRY);
            countryTextView.setText(country.getName());
            countryTextView.setTag(country);
        }
    }

    public void saveBrewery(final View view)
    {
        // The save runs asynchronously. Its callback sets the result and then finishes.
        saveAction.run();
    }

    private void setResult(final Brewery editedBrewery)
    {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(EDITED_BREWERY, editedBrewery);
        setResult(RESULT_OK, resultIntent);
        // Finishing right after setting the result closes the editor, so the caller receives the
        // stored brewery.
        finish();
    }

    @NotThreadSafe
    private final class SaveNewBreweryAction implements Runnable
    {
        @Override
        public void run()
        {
            // The tag is null when no country was chosen, which gives a brewery without a country.
            InsertHandler //
                .async(getContentResolver(),
                    (Brewery brewery) -> EditBreweryActivity.this.setResult(brewery)) //
                .startInsert(BreweryFactory //
                    .newBrewery( //
                        nameTextView.getText(), //
                        locationTextView.getText(), //
                        (Country) countryTextView.getTag()));
        }
    }

    @NotThreadSafe
    private final class SaveEditedBreweryAction implements Runnable
    {
        private final Brewery breweryToBeEdited;

        private SaveEditedBreweryAction(@Nonnull final Brewery breweryToBeEdited)
        {
            this.breweryToBeEdited = breweryToBeEdited;
        }

        @Override
        public void run()
        {
            // The setters' return values are chained, so the update receives the Brewery returned
            // by the last setter rather than the original extra.
            UpdateHandler //
                .async(getContentResolver(),
                    (Brewery brewery) -> EditBreweryActivity.this.setResult(brewery)) //
                .startUpdate(breweryToBeEdited //
                    .setName(nameTextView.getText()) //
                    .setLocation(locationTextView.getText()) //
                    .setCountry((Country) countryTextView.getTag()));
        }
    }
}
