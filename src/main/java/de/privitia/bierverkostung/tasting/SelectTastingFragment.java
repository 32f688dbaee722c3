/*
 * Shows the stored tastings in a RecyclerView fed by a cursor adapter and a loader, and offers
 * creating, opening, deleting, sorting, exporting and importing tastings. onCreateView wires the
 * pieces in a fixed order: first the add button, then the adapter with its click listener, then
 * the loader callbacks. The recycler view comes last, because its scroll listener and swipe
 * handler use the button and callbacks made before it. Sorting restarts the loader with a new
 * order. Export and import pick a location on external storage and hand it to an exporter or
 * importer task, which reports progress through a notificator.
 */
package de.privitia.bierverkostung.tasting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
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
import android.view.ViewGroup;

import de.privitia.bierverkostung.MainActivity;
import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractItemSwipeHandler;
import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.common.HideFabOnScrollListener;
import de.privitia.bierverkostung.exchange.FileChooserDialogue;
import de.privitia.java.util.AllNonnull;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * UI components for overview on {@link Tasting} entities.
 */
@NotThreadSafe
public final class SelectTastingFragment extends Fragment {

    /**
     * Request code sent with the intent that opens EditTastingActivity for a new tasting.
     */
    private static final int NEW_TASTING_REQUEST_CODE = 132;

    /**
     * Both fields are set in onCreateView; onPrepareOptionsMenu, onOptionsItemSelected and
     * onResume read tastingsRecyclerView, so they rely on the view having been created.
     */
    private RecyclerView tastingsRecyclerView = null;
    private FloatingActionButton addTastingButton = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                           final Bundle savedInstanceState) {

        // Inflated without a parent; the fragment machinery attaches the returned view to its
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_select_tasting, null);

        // Must run before initTastingsRecyclerView, which hands addTastingButton to
        // HideFabOnScrollListener; if called later, that listener would receive null.
        initAddTastingButton(rootView);
        OnTastingSelectedListener tastingSelectedListener = new OnTastingSelectedListener();
        TastingCursorAdapter cursorAdapter =
                new TastingCursorAdapter(getContext(), tastingSelectedListener);
        // Created before the recycler view because the swipe handler is built with these
        // callbacks.
        AbstractLoaderCallbacks loaderCallbacks = initTastingsLoader(cursorAdapter);
        initTastingsRecyclerView(rootView, cursorAdapter, loaderCallbacks);

        return rootView;
    }

    private void initAddTastingButton(View rootView) {
        addTastingButton = rootView.findViewById(
                R.id.select_tasting_fab_new_tasting);
        addTastingButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), EditTastingActivity.class);
            startActivityForResult(intent, NEW_TASTING_REQUEST_CODE);
        });
    }

    private AbstractLoaderCallbacks initTastingsLoader(TastingCursorAdapter tastingsCursorAdapter) {
        TastingLoaderCallbacks tastingsLoaderCallbacks = new TastingLoaderCallbacks(getContext(),
                tastingsCursorAdapter, getSortOrder());
        // initLoader reuses an existing loader with this id, for example after the view is
        // recreated, instead of starting a new query.
        getLoaderManager().initLoader(tastingsLoaderCallbacks.getId(), null,
                tastingsLoaderCallbacks);

        return tastingsLoaderCallbacks;
    }

    /**
     * The first load uses the persisted preference, so the list opens in the last stored order.
     */
    private String getSortOrder() {
        return SortOrderPreferences.getInstance(getContext()).getPersistedSortOrderString();
    }

    private void initTastingsRecyclerView(View rootView, TastingCursorAdapter tastingsCursorAdapter,
                                          AbstractLoaderCallbacks tastingsLoaderCallbacks) {

        tastingsRecyclerView = rootView.findViewById(R.id.select_tasting_recycler_view);
        tastingsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tastingsRecyclerView.setAdapter(tastingsCursorAdapter);
        // Lets the add button hide or show as the list scrolls.
        tastingsRecyclerView.addOnScrollListener(HideFabOnScrollListener.of(addTastingButton));
        TastingItemSwipeHandler tastingItemSwipeHandler = new TastingItemSwipeHandler(
                tastingsLoaderCallbacks);
        // Row swipes are handled by TastingItemSwipeHandler, which gets the same loader callbacks
        // as the list.
        new ItemTouchHelper(tastingItemSwipeHandler).attachToRecyclerView(tastingsRecyclerView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.overview_options_menu, menu);

        // Import reads a file from external storage, so its item is removed while the storage is
        // not mounted; this check runs only when the menu is created.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            menu.removeItem(R.id.select_tasting_options_menu_import);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem exportMenuItem = menu.findItem(R.id.select_tasting_options_menu_export);
        // Export stays visible only while the adapter holds at least one row; with an empty list
        // there is nothing to export.
        boolean exportMenuItemVisible = tastingsRecyclerView.getAdapter().getItemCount() != 0;
        exportMenuItem.setVisible(exportMenuItemVisible);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Captured once and used inside the export and import listeners, which run later when the
        // user chooses a file.
        Context context = getContext();
        boolean itemHandled = false;

        if (R.id.select_tasting_options_menu_sort == menuItem.getItemId()) {
            SortOptionsDialogFragment.getBuilder(getContext())
                    .withOnApplyListener(sortOrderString -> {
                        TastingCursorAdapter tastingCursorAdapter =
                                (TastingCursorAdapter) tastingsRecyclerView.getAdapter();
                        // Builds new callbacks with the chosen order around the existing adapter;
                        // restartLoader drops the current loader with this id and starts a fresh
                        // query, so the list reloads in the new order.
                        TastingLoaderCallbacks tastingOverviewLoaderCallbacks =
                                new TastingLoaderCallbacks(getContext(), tastingCursorAdapter, sortOrderString);
                        getLoaderManager().restartLoader(
                                tastingOverviewLoaderCallbacks.getId(), null, tastingOverviewLoaderCallbacks);
                    })
                    .build()
                    .show(getFragmentManager(), "SortOptions");
            itemHandled = true;
        } else if (R.id.select_tasting_options_menu_export == menuItem.getItemId()) {
            // The chooser starts at the external storage root and, through forDirectory, picks a
            // directory as the export target.
            File rootDir = Environment.getExternalStorageDirectory();
            FileChooserDialogue.forDirectory(getContext(), rootDir)
                    .setOnFileSelectedListener(selectedFile -> {
                        ExportTastingNotificator notificator = ExportTastingNotificator.getInstance(
                                context, new Intent(context, MainActivity.class));
                        // The exporter reports progress through notificator.update; the
                        // notificator is given an intent for MainActivity.
                        TastingExporter exporter = TastingExporter.newInstance(
                                context, selectedFile, notificator::update);
                        exporter.execute();
                    })
                    .show();
            itemHandled = true;
        } else if (R.id.select_tasting_options_menu_import == menuItem.getItemId()) {
            File rootDir = Environment.getExternalStorageDirectory();
            // The chooser is given "zip", matching the TastingZipFileReader that reads the chosen
            // file.
            FileChooserDialogue.forFile(context, rootDir, "zip")
                    .setOnFileSelectedListener(selectedFile -> {
                        ImportTastingNotificator notificator = ImportTastingNotificator.getInstance(
                                context, new Intent(context, MainActivity.class));
                        ContentResolver contentResolver = context.getContentResolver();
                        TastingZipFileReader importer = TastingZipFileReader.getInstance(
                                contentResolver, notificator::update);
                        importer.execute(selectedFile);
                    })
                    .show();
            itemHandled = true;
        }

        // Menu items not handled here fall through to the superclass, which decides the result.
        return itemHandled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Asks the adapter to rebind every row whenever the fragment resumes, e.g. after returning
     * from EditTastingActivity or ShowTastingActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        tastingsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @ThreadSafe
    private final class OnTastingSelectedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Expects the clicked row's tag to hold the Tasting it shows; a tag of any other type
            // makes the cast throw ClassCastException.
            Tasting tasting = (Tasting) v.getTag();
            Intent intent = new Intent(getContext(), ShowTastingActivity.class);
            intent.putExtra(ShowTastingActivity.TASTING, tasting);
            startActivity(intent);
        }
    }

    /**
     * Supplies only the confirmation dialog title and message; the base class receives the
     * context, the loader manager and the list's loader callbacks.
     */
    @AllNonnull
    @NotThreadSafe
    private final class TastingItemSwipeHandler extends AbstractItemSwipeHandler<Tasting> {

        private TastingItemSwipeHandler(AbstractLoaderCallbacks loaderCallbacks) {
            super(getContext(), getLoaderManager(), loaderCallbacks);
        }

        /**
         * Returns the same message for every tasting; the swiped tasting is not used.
         */
        @Override
        protected String getDialogMessage(Tasting transferObject) {
            return getString(R.string.delete_tasting_dialog_message);
        }

        @Override
        protected int getDialogTitle() {
            return R.string.delete_tasting_dialog_title;
        }
    }
}
