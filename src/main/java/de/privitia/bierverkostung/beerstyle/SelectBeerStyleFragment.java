/*
 * Lists all beer styles in a RecyclerView fed by a loader and lets the user open
 * EditBeerStyleActivity to add one. onCreateView builds the adapter with the selection listener,
 * registers the loader that fills it, and then sets up the list, the add button that hides on
 * scroll, and a swipe handler that shows a delete dialogue. The button must be found before the
 * list, because the scroll listener is built from it.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractItemSwipeHandler;
import de.privitia.bierverkostung.common.AbstractLoaderCallbacks;
import de.privitia.bierverkostung.common.HideFabOnScrollListener;

import java.text.MessageFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Fragment which lists the beer styles and lets the user select, add or delete one.
 *
 */
@NotThreadSafe
public class SelectBeerStyleFragment
    extends Fragment
{

    /**
     * Handed to the cursor adapter as the item click listener; it may be null.
     */
    private View.OnClickListener onBeerStyleSelectedListener;

    private FloatingActionButton addBeerStyleButton = null;

    private RecyclerView beerStylesRecyclerView = null;

    @Nonnull
    public static SelectBeerStyleFragment newInstance(@Nullable View.OnClickListener onBeerStyleSelectedListener)
    {
        final SelectBeerStyleFragment fragment = new SelectBeerStyleFragment();
        fragment.onBeerStyleSelectedListener = onBeerStyleSelectedListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View result = inflater.inflate(R.layout.fragment_select_beer_style, null);
        // Must run before initBeerStylesRecyclerView, which builds its scroll listener from
        // addBeerStyleButton.
        initAddBeerStyleButton(result);

        final BeerStyleCursorAdapter adapter = new BeerStyleCursorAdapter(getContext(),
            onBeerStyleSelectedListener);
        // The same loader callbacks object is passed to the swipe handler, which gets the loader
        // manager alongside it.
        initBeerStylesRecyclerView(result, adapter, initBeerStylesLoader(adapter));

        return result;
    }

    private void initAddBeerStyleButton(View fragmentView)
    {
        addBeerStyleButton = fragmentView
            .findViewById(R.id.select_beer_style_fab_new_beer_style);
        // Unlike SelectBeerStyleActivity's add button, this one starts the editor without asking
        // for a result.
        addBeerStyleButton
            .setOnClickListener(view -> startActivity(new Intent(getContext(), EditBeerStyleActivity.class)));
    }

    private AbstractLoaderCallbacks initBeerStylesLoader(BeerStyleCursorAdapter adapter)
    {
        final BeerStyleLoaderCallbacks loaderCallbacks = new BeerStyleLoaderCallbacks(getContext(), adapter);
        // No arguments bundle is needed, because the callbacks build the query themselves.
        getLoaderManager().initLoader(loaderCallbacks.getId(), null, loaderCallbacks);
        return loaderCallbacks;
    }

    private void initBeerStylesRecyclerView(View fragmentView, BeerStyleCursorAdapter adapter,
        AbstractLoaderCallbacks loaderCallbacks)
    {
        beerStylesRecyclerView = fragmentView.findViewById(R.id.select_beer_style_recycler_view);
        beerStylesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        beerStylesRecyclerView.setAdapter(adapter);
        beerStylesRecyclerView.addOnScrollListener(HideFabOnScrollListener.of(addBeerStyleButton));

        final BeerStyleItemSwipeHandler beerStyleItemSwipeHandler =
            new BeerStyleItemSwipeHandler(loaderCallbacks);
        new ItemTouchHelper(beerStyleItemSwipeHandler).attachToRecyclerView(beerStylesRecyclerView);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the rows from the adapter's current data each time the fragment resumes, for
        // example after returning from EditBeerStyleActivity.
        beerStylesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @NotThreadSafe
    private final class BeerStyleItemSwipeHandler
        extends AbstractItemSwipeHandler<BeerStyle>
    {

        private BeerStyleItemSwipeHandler(@Nonnull AbstractLoaderCallbacks loaderCallbacks)
        {
            // Built inside onCreateView, so the fragment's context and loader manager are
            // available here.
            super(SelectBeerStyleFragment.this.getContext(), SelectBeerStyleFragment.this.getLoaderManager(),
                loaderCallbacks);
        }

        @Nonnull
        @Override
        protected String getDialogMessage(@Nonnull BeerStyle entity)
        {
            // Puts the style's name into the same delete message and title resources that
            // BeerStyleViewHolder uses for its menu delete.
            return MessageFormat.format(getString(R.string.delete_beer_style_dialog_message), entity.getName());
        }

        @Override
        protected int getDialogTitle()
        {
            return R.string.delete_beer_style_dialog_title;
        }
    }
}
