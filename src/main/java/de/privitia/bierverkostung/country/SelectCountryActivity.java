/*
 * Lists all countries alphabetically and returns the one the user taps to the calling activity
 * under SELECTED_COUNTRY with RESULT_OK. onCreate builds one CountryCursorAdapter and shares it
 * between the loader callbacks that fill it and the RecyclerView that shows it. A swipe handler
 * attached to the list receives the same loader callbacks. The floating button opens
 * EditCountryActivity for a result; when that returns OK, the new country is passed back at once,
 * so adding a country also selects it.
 */
package de.privitia.bierverkostung.country;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractItemSwipeHandler;
import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.common.BaseActivity;

import java.text.MessageFormat;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Activity that lets the user select a country.
 */
@NotThreadSafe
public final class SelectCountryActivity extends BaseActivity
{

    /**
     * Key of the intent parameter that contains the selected country.
     *
     * @see android.app.Activity#setResult(int, Intent)
     */
    public static final String SELECTED_COUNTRY = "selectedCountry";

    /**
     * Marks the add-country result in onActivityResult; results with any other code are ignored.
     */
    private static final int NEW_COUNTRY_REQUEST_CODE = 134;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        initAddCountryButton();

        final OnCountrySelectedListener onCountrySelectedListener
                = new OnCountrySelectedListener();
        // The same adapter instance must go to both the loader and the RecyclerView, or loaded
        // rows would never be shown.
        final CountryCursorAdapter countryCursorAdapter
                = new CountryCursorAdapter(this, onCountrySelectedListener);
        final AbstractLoaderCallbacks loaderCallbacks
                = initCountriesLoader(countryCursorAdapter);
        initCountriesRecyclerView(countryCursorAdapter, loaderCallbacks);
    }

    private void initAddCountryButton()
    {
        final FloatingActionButton addCountryButton
                = findView(R.id.select_country_fab_new_country);
        addCountryButton.setOnClickListener((v) -> startActivityForResult(
                new Intent(SelectCountryActivity.this,
                        EditCountryActivity.class),
                NEW_COUNTRY_REQUEST_CODE));
    }

    private AbstractLoaderCallbacks initCountriesLoader(
            final CountryCursorAdapter countryCursorAdapter)
    {
        final AbstractLoaderCallbacks result
                = new CountriesLoaderCallbacks(this, countryCursorAdapter);
        // Null arguments are passed; on a configuration change initLoader reconnects to the
        // existing loader with this ID instead of creating a new one.
        getSupportLoaderManager()
                .initLoader(result.getId(), null, result);

        return result;
    }

    private void initCountriesRecyclerView(
            final CountryCursorAdapter countryCursorAdapter,
            final AbstractLoaderCallbacks loaderCallbacks)
    {
        final RecyclerView countriesRecyclerView
                = findView(R.id.select_country_recycler_view);
        countriesRecyclerView.setLayoutManager(
                new LinearLayoutManager(SelectCountryActivity.this));
        countriesRecyclerView.setAdapter(countryCursorAdapter);

        // The handler gets the loader callbacks and supplies the delete dialogue's title and
        // message for a swiped country.
        final ItemTouchHelper.Callback itemSwipeHandler
                = new CountryItemSwipeHandler(loaderCallbacks);
        new ItemTouchHelper(itemSwipeHandler)
                .attachToRecyclerView(countriesRecyclerView);
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data)
    {
        // A cancelled add-country screen, or any other request, leaves this activity open with no
        // result.
        if (NEW_COUNTRY_REQUEST_CODE == requestCode
                && RESULT_OK == resultCode)
        {
            // On RESULT_OK, EditCountryActivity always sets a result intent with the inserted
            // country under NEW_COUNTRY, so data is present here.
            final Country country = data.getParcelableExtra(
                    EditCountryActivity.NEW_COUNTRY);
            finishWithResult(country);
        }
    }

    private void finishWithResult(final Country country)
    {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(SELECTED_COUNTRY, country);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private final class OnCountrySelectedListener implements View.OnClickListener
    {

        @Override
        public void onClick(final View view)
        {
            // Relies on the tapped row's view tag holding the bound Country; a tag of another type
            // fails the cast, and a missing tag returns null as the selection.
            final Country country = (Country) view.getTag();
            finishWithResult(country);
        }
    }

    @NotThreadSafe
    private final class CountryItemSwipeHandler
            extends AbstractItemSwipeHandler<Country>
    {

        private CountryItemSwipeHandler(
                @Nonnull final AbstractLoaderCallbacks loaderCallbacks)
        {
            super(SelectCountryActivity.this, loaderCallbacks);
        }

        @Nonnull
        @Override
        protected String getDialogMessage(@Nonnull final Country domainObject)
        {
            // Uses the same message resource as the view holder's delete entry, with the country's
            // name filled into its placeholder.
            return MessageFormat.format(getString(
                    R.string.delete_country_dialog_message),
                    domainObject.getName());
        }

        @Override
        protected int getDialogTitle()
        {
            return R.string.delete_country_dialog_title;
        }
    }
}
