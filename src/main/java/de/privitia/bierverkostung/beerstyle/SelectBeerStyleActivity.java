/*
 * Lets the user pick a beer style and returns it to the caller with RESULT_OK under
 * SELECTED_BEER_STYLE. Tapping a list item returns the style stored as that item view's tag. The
 * add button starts EditBeerStyleActivity for a result, and a newly saved style is returned
 * directly.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.BaseActivity;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Activity for selecting user defined beer styles.
 *
 */
@NotThreadSafe
public final class SelectBeerStyleActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the add-style result.
     */
    private static final int NEW_BEER_STYLE_REQUEST_CODE = 153;

    public static final String SELECTED_BEER_STYLE = "selectedBeerStyle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_beer_style);

        final SelectBeerStyleFragment selectBeerStyleFragment =
            SelectBeerStyleFragment.newInstance(view -> finishWithResult((BeerStyle) view.getTag()));
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.activity_select_beer_style_container, selectBeerStyleFragment)
            .commit();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initAddBeerStyleButton();
    }

    private void initAddBeerStyleButton() {
        final FloatingActionButton addBeerStyleButton =
            findView(R.id.select_beer_style_fab_new_beer_style);
        // A result is requested so the saved style comes back through onActivityResult and goes
        // straight on to this activity's caller.
        addBeerStyleButton.setOnClickListener(view ->
            startActivityForResult(new Intent(this, EditBeerStyleActivity.class), NEW_BEER_STYLE_REQUEST_CODE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored, and the activity stays open.
        if (NEW_BEER_STYLE_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            finishWithResult(data.getParcelableExtra(EditBeerStyleActivity.EDITED_BEER_STYLE));
        }
    }

    private void finishWithResult(BeerStyle result) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_BEER_STYLE, result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
