/*
 * Lets the user pick a beer from a list or create a new one, and returns the result to the caller.
 * A click in SelectBeerFragment reads the Beer from the clicked view's tag; the floating button
 * opens EditBeerActivity, and the beer it returns is taken as the selection. Both paths end in
 * finishWithResult, which returns RESULT_OK with the beer under SELECTED_BEER.
 */
package de.privitia.bierverkostung.beer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.BaseActivity;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@linkplain android.app.Activity} for selecting a {@linkplain Beer}.
 */
@NotThreadSafe
public final class SelectBeerActivity extends BaseActivity {

  private static final int NEW_BEER_REQUEST_CODE = 66;
  /**
   * Extra key under which callers read the chosen beer.
   */
  public static final String SELECTED_BEER = "selectedBeer";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_beer);
    // Relies on the fragment putting the Beer into each clicked view's tag.
    View.OnClickListener onBeerSelectedListener = v ->
        finishWithResult((Beer) v.getTag());
    SelectBeerFragment selectBeerFragment = SelectBeerFragment
        .newInstance(onBeerSelectedListener);
    // replace keeps a single fragment in the container even when the activity is recreated.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.activity_select_beer_container, selectBeerFragment).commit();
  }

  @Override
  public void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Wired in onPostCreate, after setContentView has created the button.
    initAddBeerButton();
  }

  private void initAddBeerButton() {
    FloatingActionButton addBeerButton = findView(R.id.select_beer_fab_new_beer);
    addBeerButton.setOnClickListener(v ->
        startActivityForResult(new Intent(this, EditBeerActivity.class),
            NEW_BEER_REQUEST_CODE));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled edit leaves this activity open so the user can still pick from the list.
    if (NEW_BEER_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
      // A newly created beer is returned directly as the selection.
      Beer createdBeer = data.getParcelableExtra(EditBeerActivity.EDITED_BEER);
      finishWithResult(createdBeer);
    }
  }

  private void finishWithResult(Beer selectedBeer) {
    Intent data = new Intent();
    data.putExtra(SELECTED_BEER, selectedBeer);
    setResult(RESULT_OK, data);
    finish();
  }

}
