/*
 * Shows one beer's details in a fragment. newInstance stores the beer in the argument bundle, and
 * onCreate reads it back into a field. onCreateView then inflates the layout and runs a
 * BeerInitializer only when a beer was found. The initializer fills each text view whose value is
 * present and makes it and its label visible, then fills a photo grid whose items open a photo in
 * an external viewer.
 */
package de.privitia.bierverkostung.beer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows the details of beer.
 */
@NotThreadSafe
public final class BeerDetailsFragment extends Fragment {

    public static final String ARG_BEER = "beer";
    /**
     * This stays null when the arguments hold no beer, and the layout is then shown with no
     * details filled in.
     */
    private volatile Beer beer;

    /**
     * Creates a BeerDetailsFragment instance.
     *
     * @see #newInstance(Beer)
     */
    public BeerDetailsFragment() {
        // An empty bundle is set so that getArguments is non-null even for a fragment built with
        // this constructor alone; newInstance replaces it.
        setArguments(new Bundle());
        beer = null;
    }

    /**
     * Returns a new instance of this fragment for the given beer.
     *
     * @param beer the beer that provides the details to present.
     * @return a new instance of this fragment, not {@code null}, not thread-safe.
     */
    @Nonnull
    public static BeerDetailsFragment newInstance(@Nonnull final Beer beer) {
        Conditions.isNotNull(beer, "beer");

        final BeerDetailsFragment fragment = new BeerDetailsFragment();
        final Bundle args = new Bundle();
        // The beer goes into the arguments rather than a field, because the framework restores
        // arguments when it recreates the fragment.
        args.putParcelable(ARG_BEER, beer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            beer = args.getParcelable(ARG_BEER);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_beer_details, container, false);
        if (beer != null) {
            initView(view);
        }

        return view;
    }

    private void initView(final View view) {
        new BeerInitializer(view).run();
    }

    /**
     * Holds the inflated root view so that each init step can look up its child views. It reads
     * the enclosing fragment's beer field, so it runs only after onCreateView has checked that
     * field for null.
     */
    @NotThreadSafe
    private final class BeerInitializer implements Runnable {

        private final View parentView;

        private BeerInitializer(final View parentView) {
            this.parentView = parentView;
        }

        /**
         * The steps are independent of each other. When an optional value is absent, its view and
         * label keep the visibility the layout gives them.
         */
        @Override
        public void run() {
            initBeerName();
            initBeerStyle();
            initIngredients();
            initOriginalWort();
            initAlcohol();
            initIbu();
            initSpecifics();
            initNotes();
            initPhotos();
        }

        /**
         * The name is always shown, because getName is declared never to return null.
         */
        private void initBeerName() {
            ((TextView) getViewAndMakeVisible(R.id.show_beer_beer_name))
                    .setText(beer.getName());
        }

        private void initBeerStyle() {
            final Maybe<BeerStyle> beerStyle = beer.getStyle();
            if (beerStyle.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_beer_style_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_beer_style))
                        .setText(beerStyle.get()
                                          .getName());
            }
        }

        private void initIngredients() {
            final Maybe<String> ingredients = beer.getIngredients();
            if (ingredients.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_ingredients_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_ingredients))
                        .setText(ingredients.get());
            }
        }

        private void initOriginalWort() {
            final Maybe<String> originalWort = beer.getOriginalWort();
            if (originalWort.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_original_wort_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_original_wort))
                        .setText(originalWort.get());
            }
        }

        private void initAlcohol() {
            final Maybe<String> alcohol = beer.getAlcohol();
            if (alcohol.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_alcohol_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_alcohol))
                        .setText(alcohol.get());
            }
        }

        private void initIbu() {
            final Maybe<Integer> ibu = beer.getIbu();
            // The integer is turned into a string first, because setText with an int would be
            // taken as a resource id.
            if (ibu.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_ibu_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_ibu))
                        .setText(String.valueOf(ibu.get()));
            }
        }

        private void initSpecifics() {
            final Maybe<String> specifics = beer.getSpecifics();
            if (specifics.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_specifics_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_specifics))
                        .setText(specifics.get());
            }
        }

        private void initNotes() {
            final Maybe<String> notes = beer.getNotes();
            if (notes.isPresent()) {
                getViewAndMakeVisible(R.id.show_beer_notes_label);
                ((TextView) getViewAndMakeVisible(R.id.show_beer_notes))
                        .setText(notes.get());
            }
        }

        private void initPhotos() {
            final Collection<Photo> photos = beer.getPhotos();
            // Only the label depends on photos being present; the grid below is made visible
            // either way and then simply has no items.
            if (!photos.isEmpty()) {
                getViewAndMakeVisible(R.id.show_beer_images_label);
            }

            // The set is copied into an array, so the adapter and the click handler index the same
            // fixed order by position.
            @SuppressWarnings("SuspiciousToArrayCall")
            final Photo[] photoArray = photos.toArray(new Photo[photos.size()]);
            final GridView photoGridView = getViewAndMakeVisible(R.id.show_beer_images_grid_view);
            photoGridView.setAdapter(PhotoGridViewAdapter.getInstance(getContext(), photoArray, null));
            photoGridView.setOnItemClickListener((parent, view, position, id) -> {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The photo's URI is sent with a generic image MIME type, so any installed app
                // that can view images may handle it.
                intent.setDataAndType(photoArray[position].getUri(), "image/*");
                getContext().startActivity(intent);
            });
        }

        /**
         * Looks up a child by id, shows it and returns it cast to whatever view type the caller
         * expects. The cast is unchecked, so a wrong type fails only at the caller's assignment.
         */
        private <T extends View> T getViewAndMakeVisible(final int id) {
            final View view = parentView.findViewById(id);
            view.setVisibility(View.VISIBLE);
            return (T) view;
        }

    }

}
