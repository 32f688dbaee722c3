/*
 * Shows one brewery's name, location and country in a card. The brewery travels as a parcelable in
 * the fragment arguments: newInstance stores it, and onCreate reads it back into a field.
 * onCreateView inflates the layout and, only if a brewery was found, runs BreweryInitializer to
 * fill the views and make them visible. Without a brewery the inflated layout is returned as it
 * is.
 */
package de.privitia.bierverkostung.brewery;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.country.Country;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Fragment to show brewery details.
 */
@NotThreadSafe
public final class BreweryDetailsFragment extends Fragment
{
    /**
     * The fragment argument representing the brewery parameter of the requested domain object.
     */
    public static final String ARG_BREWERY = "brewery";

    private volatile Brewery brewery;

    public BreweryDetailsFragment()
    {
        super();
        // Setting an empty Bundle here means getArguments is non-null even for a fragment built
        // without newInstance. onCreate then finds no brewery under ARG_BREWERY, and the field
        // stays null.
        setArguments(new Bundle());
        brewery = null;
    }

    /**
     * Do not use constructor but call this method to create a new Brewery Details Fragment.
     *
     * @param brewery the brewery to display his details. Must not be {@code null}.
     * @return the created Fragment. Never {@code null}.
     */
    @Nonnull
    public static BreweryDetailsFragment newInstance(@Nonnull final Brewery brewery)
    {
        Conditions.isNotNull(brewery, ARG_BREWERY);

        final BreweryDetailsFragment fragment = new BreweryDetailsFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_BREWERY, brewery);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null)
        {
            // Fragment arguments are kept by the framework across recreation, so the brewery is
            // read again from the same bundle each time the fragment is created.
            brewery = arguments.getParcelable(ARG_BREWERY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_brewery_details, container, false);

        // When no brewery was passed, this is skipped and every view keeps the visibility set in
        // its layout.
        if (brewery != null)
        {
            initView(rootView);
        }

        return rootView;
    }

    private void initView(final View parentView)
    {
        new BreweryInitializer(parentView, brewery).run();
    }

    private static final class BreweryInitializer implements Runnable
    {
        @Nonnull
        private final View parentView;
        @Nonnull
        private final Brewery brewery;

        private BreweryInitializer(@Nonnull final View parentView,
            @Nonnull final Brewery brewery)
        {
            this.parentView = parentView;
            this.brewery = brewery;
        }

        @Override
        public void run()
        {
            // The card is made visible first. The name and location views inside it are made
            // visible one by one, and only when they get a value.
            getViewAndMakeVisible(R.id.show_brewery_card_view);
            initName();
            initLocation();
        }

        private void initName()
        {
            TextView nameTextView = getViewAndMakeVisible(R.id.show_brewery_name);
            nameTextView.setText(brewery.getName());
        }

        private void initLocation()
        {
            Maybe<String> location = brewery.getLocation();
            Maybe<Country> country = brewery.getCountry();

            // Example: location Munich with country Germany shows "Munich, Germany". Location
            // alone shows "Munich", and country alone shows "Germany". With neither value, the
            // location view is never made visible.
            if (location.isPresent())
            {
                TextView locationTextView = getViewAndMakeVisible(R.id.show_brewery_location);

                if (country.isPresent())
                {
                    locationTextView.setText(location.get() + ", " + country.get().getName());
                }
                else
                {
                    locationTextView.setText(location.get());
                }
            }
            else if (country.isPresent())
            {
                TextView locationTextView = getViewAndMakeVisible(R.id.show_brewery_location);
                locationTextView.setText(country.get().getName());
            }
        }

        /**
         * The generic return type lets callers assign the result to a TextView without a cast. The
         * view id must exist under parentView, because setVisibility is called on the lookup
         * result.
         */
        private <T extends View> T getViewAndMakeVisible(@IdRes final int viewResId)
        {
            final T view = parentView.findViewById(viewResId);
            view.setVisibility(View.VISIBLE);

            return view;
        }
    }
}
