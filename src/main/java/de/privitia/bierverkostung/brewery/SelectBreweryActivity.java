package de.privitia.bierverkostung.brewery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.common.BaseActivity;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Lets the user select a brewery, or add one, which then is the selection. The brewery is
 * returned under SELECTED_BREWERY.
 */
@NotThreadSafe
public final class SelectBreweryActivity extends BaseActivity
{
    public static final String SELECTED_BREWERY = "selectedBrewery";

    /**
     * Identifies the add-brewery activity's result in onActivityResult.
     */
    private static final int NEW_BREWERY_REQUEST_CODE = 136;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_brewery);

        // Opens EditBreweryActivity without extras, which puts it in add mode.
        findView(R.id.select_brewery_fab_new_brewery).setOnClickListener(v -> startActivityForResult(
                new Intent(this, EditBreweryActivity.class), NEW_BREWERY_REQUEST_CODE));

        // The clicked item's tag holds its Brewery.
        final BreweryCursorAdapter adapter = new BreweryCursorAdapter(this,
                (View view) -> finishWithResult((Brewery) view.getTag()));
        final AbstractLoaderCallbacks loaderCallbacks = new BreweryLoaderCallbacks(this, adapter);
        getSupportLoaderManager().initLoader(loaderCallbacks.getId(), null, loaderCallbacks);

        final RecyclerView breweriesRecyclerView = findView(R.id.select_brewery_recycler_view);
        breweriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        breweriesRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A cancelled addition leaves this activity open.
        if (NEW_BREWERY_REQUEST_CODE == requestCode && RESULT_OK == resultCode)
        {
            finishWithResult(data.getParcelableExtra(EditBreweryActivity.EDITED_BREWERY));
        }
    }

    private void finishWithResult(final Brewery brewery)
    {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(SELECTED_BREWERY, brewery);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
