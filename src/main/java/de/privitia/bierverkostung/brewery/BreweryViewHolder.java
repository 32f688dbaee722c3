/*
 * Holds the three text views of one brewery list item. handleDomainObjectSet fills them from the
 * brewery it is given: the name always, and the location and country only when present. The click
 * listener is set on the whole item view.
 */
package de.privitia.bierverkostung.brewery;

import android.view.View;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractViewHolder;
import de.privitia.bierverkostung.country.Country;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
final class BreweryViewHolder extends AbstractViewHolder<Brewery>
{
    private final TextView breweryNameTextView;
    private final TextView breweryLocationTextView;
    private final TextView breweryCountryTextView;

    public BreweryViewHolder(@Nonnull final View view,
        @Nullable final View.OnClickListener onClickListener)
    {
        super(view);

        // A null listener is accepted and leaves the item with no click handler.
        view.setOnClickListener(onClickListener);

        // The views are looked up once per holder, so binding a row does not search the layout
        // again.
        breweryNameTextView = view.findViewById(R.id.brewery_name_text_view);
        breweryLocationTextView = view.findViewById(R.id.brewery_location_text_view);
        breweryCountryTextView = view.findViewById(R.id.brewery_country_text_view);
    }

    @Override
    protected void handleDomainObjectSet(@Nonnull final Brewery brewery)
    {
        // The name is always set, so it overwrites whatever the recycled holder showed before.
        breweryNameTextView.setText(brewery.getName());

        final Maybe<String> location = brewery.getLocation();

        // Without a value, the location and country views are cleared, as a recycled holder still
        // shows the previous brewery's.
        if (location.isPresent())
        {
            breweryLocationTextView.setText(location.get());
        }
        else
        {
            breweryLocationTextView.setText(null);
        }

        final Maybe<Country> country = brewery.getCountry();

        if (country.isPresent())
        {
            breweryCountryTextView.setText(country.get().getName());
        }
        else
        {
            breweryCountryTextView.setText(null);
        }
    }
}
