/*
 * Shows one beer from the intent extra BEER, along with its brewery when the beer has one, and
 * offers edit, delete and export. shownBeer is read once in onCreate, and every menu action works
 * on that field. Editing uses startActivityForResult; on success this activity restarts itself
 * with the edited beer. Deleting first asks for confirmation, then removes the database row, and
 * only after that removes the photos before closing. Exporting asks for a directory and runs the
 * exporter with a notificator whose intent reopens this beer.
 */
package de.privitia.bierverkostung.beer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.brewery.BreweryDetailsFragment;
import de.privitia.bierverkostung.common.BaseActivity;
import de.privitia.bierverkostung.common.DeleteEntityDialogue;
import de.privitia.bierverkostung.common.Toaster;
import de.privitia.bierverkostung.data.DeleteDbEntityTask;
import de.privitia.bierverkostung.exchange.FileChooserDialogue;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.Maybe;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows the given {@link de.privitia.bierverkostung.beer.Beer}.
 */
@NotThreadSafe
public final class ShowBeerActivity extends BaseActivity {

    /** Key for the beer that should be displayed. */
    public static final String BEER = "beer";

    /** Request code for starting the EditBeerActivity. */
    private static final int EDIT_BEER_REQUEST_CODE = 68;

    /** The shown beer. */
    private Beer shownBeer = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_beer);
        // If the extra is absent, shownBeer is null and the getBrewery() call below throws.
        shownBeer = getIntent().getParcelableExtra(BEER);

        final BeerDetailsFragment beerDetailsFragment = BeerDetailsFragment.newInstance(shownBeer);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing drops the fragments that a recreated activity restores into the container.
        fragmentTransaction.replace(R.id.show_beer_details_container, beerDetailsFragment);

        final Maybe<Brewery> brewery = shownBeer.getBrewery();
        if (brewery.isPresent()) {
            // Added rather than replaced, so the brewery fragment sits in the same container after
            // the beer fragment.
            fragmentTransaction.add(R.id.show_beer_details_container,
                    BreweryDetailsFragment.newInstance(brewery.get()));
        }

        // Both fragment changes are committed as one transaction.
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.entity_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (R.id.options_menu_edit == itemId) {
            final Intent startEditBeerIntent = new Intent(this, EditBeerActivity.class);
            startEditBeerIntent.putExtra(EditBeerActivity.EDIT_BEER, shownBeer);
            // The request code lets onActivityResult tell this edit result apart from any other.
            startActivityForResult(startEditBeerIntent, EDIT_BEER_REQUEST_CODE);
            return true;
        }

        if (R.id.options_menu_delete == itemId) {
            // Nothing is deleted until the user confirms; the listener then gets the beer the
            // dialogue was built with.
            DeleteEntityDialogue.getBuilder(this, shownBeer)
                                .setTitle(R.string.delete_beer_dialog_title)
                                .setMessage(MessageFormat.format(getString(R.string.delete_beer_dialog_message),
                                        shownBeer.getName()))
                                .setOnDeleteEntityListener(this::deleteBeerAndItsPhotos)
                                .build()
                                .show();
            return true;
        }

        if (R.id.options_menu_export == itemId) {
            final Acceptor<File> directorySelectionListener = targetDirectory -> {
                // The notification intent points back to this activity with the same beer, so it
                // reopens this beer.
                final Intent showBeerActivityIntent = new Intent(this, getClass());
                showBeerActivityIntent.putExtra(BEER, shownBeer);
                final ExportBeerNotificator exportNotificator = ExportBeerNotificator.getInstance(this, showBeerActivityIntent);
                // Only shownBeer is passed to the exporter.
                BeerExporter.newInstance(this, targetDirectory, exportNotificator::update).execute(shownBeer);
            };
            FileChooserDialogue.forDirectory(this, Environment.getExternalStorageDirectory())
                               .setOnFileSelectedListener(directorySelectionListener)
                               .show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void deleteBeerAndItsPhotos(final Beer beer) {
        // Deletion is chained: the row goes first, and photos are removed only in the onDeleted
        // callback, so a failed row deletion keeps the photos and the activity stays open.
        final DeleteDbEntityTask<Beer> deleteBeerTask = DeleteDbEntityTask.getInstance(getContentResolver());
        deleteBeerTask.setOnFailedToDeleteListener(collection -> showDeleteBeerFailedToast());
        deleteBeerTask.setOnDeletedListener(this::deletePhotos);
        deleteBeerTask.execute(beer);
    }

    private void deletePhotos(final Collection<Beer> deletedBeers) {
        final DeleteBeerPhotosTask beerImagesDeleter = DeleteBeerPhotosTask.getInstance(getContentResolver());
        // finish is called whether or not photo deletion succeeds, because the beer row is already
        // gone.
        beerImagesDeleter.setOnDeletedListener(beers -> finish());
        beerImagesDeleter.setOnFailedToDeleteListener(beers -> finish());
        // The array is sized to the collection, so toArray fills it directly.
        beerImagesDeleter.execute(deletedBeers.toArray(new Beer[deletedBeers.size()]));
    }

    private void showDeleteBeerFailedToast() {
        Toaster.showLong(this, R.string.delete_beer_dialog_failed_to_delete, shownBeer.getName());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes and cancelled edits are ignored. On success, data is expected to
        // carry EditBeerActivity.EDITED_BEER.
        if (RESULT_OK == resultCode && EDIT_BEER_REQUEST_CODE == requestCode) {
            final Beer editedBeer = data.getParcelableExtra(EditBeerActivity.EDITED_BEER);
            // Restarts this activity with the edited beer and finishes this one, so back
            // navigation does not return to the old values.
            final Intent showBeerIntent = new Intent(this, getClass());
            showBeerIntent.putExtra(BEER, editedBeer);
            startActivity(showBeerIntent);
            finish();
        }
    }
}
