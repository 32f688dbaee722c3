/*
 * Shows the stored beers in a list and lets the user open, add, delete, import and export them.
 * The list is fed through a loader whose callbacks hold the cursor adapter, and those same
 * callbacks go to the swipe handler that deletes a beer and then its photos. Clicking a row goes
 * to the listener from newInstance, or to the default listener that opens ShowBeerActivity. The
 * options menu opens a file chooser. The chosen zip file or directory then goes to a background
 * reader or exporter, which reports progress through a notificator that leads back to
 * MainActivity.
 */
package de.privitia.bierverkostung.beer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.privitia.bierverkostung.MainActivity;
import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractItemSwipeHandler;
import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.common.HideFabOnScrollListener;
import de.privitia.bierverkostung.common.Toaster;
import de.privitia.bierverkostung.exchange.FileChooserDialogue;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;

import java.io.File;
import java.text.MessageFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Fragment shows the screen where the user selects a beer.
 */
@NotThreadSafe
public final class SelectBeerFragment extends Fragment {

    /** The button to add a new beer. */
    private FloatingActionButton addBeerButton = null;

    /** View displaying the existing beers. */
    private RecyclerView beersRecyclerView = null;

    /** Listener will be called when a {@link Beer} is selected. */
    private OnClickListener onBeerSelectedListener = null;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Create a new instance of this Fragment.
     *
     * @param onBeerSelectedListener listener for {@link Beer} click events
     */
    @Nonnull
    public static SelectBeerFragment newInstance(@Nullable final OnClickListener onBeerSelectedListener) {
        // The listener lives only in a field and not in the arguments bundle, so a fragment
        // recreated by the system through the no-arg constructor starts with a null listener.
        final SelectBeerFragment fragment = new SelectBeerFragment();
        fragment.onBeerSelectedListener = onBeerSelectedListener;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_select_beer, null);

        // Covers both a null passed to newInstance and a fragment recreated by the system, so the
        // adapter always gets a listener.
        if (null == onBeerSelectedListener) {
            onBeerSelectedListener = new DefaultOnBeerSelectedListener();
        }

        // This must run before initBeersRecyclerView, because the scroll listener there reads
        // addBeerButton; otherwise it would get null.
        initAddBeerButton(view);

        final BeerCursorAdapter beerAdapter = new BeerCursorAdapter(getContext(), onBeerSelectedListener);
        // The callbacks are kept so the swipe handler can work with the same loader as the
        // adapter.
        final AbstractLoaderCallbacks loaderCallbacks = initBeersLoader(beerAdapter);

        initBeersRecyclerView(view, beerAdapter, loaderCallbacks);

        return view;
    }

    private void initAddBeerButton(final View view) {
        addBeerButton = view.findViewById(R.id.select_beer_fab_new_beer);
        addBeerButton.setOnClickListener(clickedView
                -> startActivity(new Intent(getContext(), EditBeerActivity.class)));
    }

    private AbstractLoaderCallbacks initBeersLoader(final BeerCursorAdapter beerAdapter) {
        final BeerLoaderCallbacks beerLoaderCallbacks = new BeerLoaderCallbacks(getContext(), beerAdapter);
        // initLoader is passed the callbacks' own id, so the same id is used each time this view
        // is built.
        getLoaderManager().initLoader(beerLoaderCallbacks.getId(), null, beerLoaderCallbacks);
        return beerLoaderCallbacks;
    }

    private void initBeersRecyclerView(final View view,
                                       final BeerCursorAdapter adapter,
                                       final AbstractLoaderCallbacks loaderCallbacks) {
        beersRecyclerView = view.findViewById(R.id.select_beer_recycler_view);
        beersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        beersRecyclerView.setAdapter(adapter);
        // Hides and shows the add button as the list scrolls, so it does not cover the rows.
        beersRecyclerView.addOnScrollListener(HideFabOnScrollListener.of(addBeerButton));

        // Swiping a row goes to BeerItemSwipeHandler, which handles the delete dialogue and the
        // follow-up work.
        new ItemTouchHelper(new BeerItemSwipeHandler(loaderCallbacks)).attachToRecyclerView(beersRecyclerView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.select_beer_options_menu, menu);

        // Only the import item depends on storage state; export stays in the menu even when
        // storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Removes the import menu item, because no external storage is available to read a beer zip file.
            menu.removeItem(R.id.select_beer_options_menu_import);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Captured once, so both lambdas below use the context the fragment had when the item was
        // picked.
        final Context context = getContext();

        if (R.id.select_beer_options_menu_import == item.getItemId()) {
            // Runs only after the user picks a file; the reader then runs with progress going to
            // the notificator's update method.
            final Acceptor<File> zipFileReader = zipFile -> {
                final ImportBeerNotificator importNotificator = ImportBeerNotificator.getInstance(context,
                        new Intent(context, MainActivity.class));
                BeerZipFileReader.getInstance(context.getContentResolver(), importNotificator::update)
                                 .execute(zipFile);
            };

            // The chooser starts at the external storage root and is given "zip" as its file
            // restriction.
            FileChooserDialogue.forFile(context, Environment.getExternalStorageDirectory(), "zip")
                               .setOnFileSelectedListener(zipFileReader)
                               .show();
            return true;
        }

        if (R.id.select_beer_options_menu_export == item.getItemId()) {
            final Acceptor<File> directorySelectionListener = targetDirectory -> {
                final ExportBeerNotificator exportNotificator = ExportBeerNotificator.getInstance(context,
                        new Intent(context, MainActivity.class));
                // The exporter is handed an empty Beer array; the chosen directory and the
                // notificator's update method come from this callback.
                BeerExporter.newInstance(context, targetDirectory, exportNotificator::update).execute(new Beer[0]);
            };
            FileChooserDialogue.forDirectory(context, Environment.getExternalStorageDirectory())
                               .setOnFileSelectedListener(directorySelectionListener)
                               .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the rows to re-bind when the fragment comes back into view, for example after
        // returning from an edit or show screen.
        beersRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Default implementation: just start {@link ShowBeerActivity} on click events.
     */
    @ThreadSafe
    private final class DefaultOnBeerSelectedListener implements OnClickListener {

        @Override
        public void onClick(final View clickedView) {
            // Expects the adapter to have set the Beer as the row's tag; any other tag makes this
            // cast throw ClassCastException.
            final Beer beer = (Beer) clickedView.getTag();
            final Intent intent = new Intent(getContext(), ShowBeerActivity.class);
            intent.putExtra(ShowBeerActivity.BEER, beer);
            startActivity(intent);
        }
    }

    /**
     * Extends the abstract implementation by defining things specific for {@link Beer}s.
     */
    @AllNonnull
    @NotThreadSafe
    private final class BeerItemSwipeHandler extends AbstractItemSwipeHandler<Beer> {

        /**
         * Creates a new instance.
         *
         * @param loaderCallbacks the callbacks of the beer loader.
         */
        private BeerItemSwipeHandler(final AbstractLoaderCallbacks loaderCallbacks) {
            // Passes the outer fragment's context and loader manager, so the handler works with
            // the same loader as the list.
            super(SelectBeerFragment.this.getContext(), SelectBeerFragment.this.getLoaderManager(), loaderCallbacks);
        }

        @Override
        protected String getDialogMessage(final Beer entity) {
            // The beer name is given to MessageFormat as argument 0 of the resource text.
            return MessageFormat.format(getString(R.string.delete_beer_dialog_message), entity.getName());
        }

        @Override
        protected int getDialogTitle() {
            return R.string.delete_beer_dialog_title;
        }

        @Override
        protected void onEntityDeleted(final Beer deletedBeer) {
            // Called only after the beer's row has been deleted, so its photos are removed
            // afterwards.
            DeleteBeerPhotosTask.getInstance(getContentResolver()).execute(deletedBeer);
        }

        @Override
        protected void onDeleteEntityFailed(final Beer notDeletedBeer) {
            // The toast includes the beer's name, so the user knows which deletion failed.
            Toaster.showLong(SelectBeerFragment.this.getContext(), R.string.delete_beer_dialog_failed_to_delete,
                    notDeletedBeer.getName());
        }
    }

}
