package de.privitia.bierverkostung.beer;

import android.view.View;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.common.AbstractViewHolder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows name, brewery and style for one beer list item.
 */
@NotThreadSafe
final class BeerViewHolder extends AbstractViewHolder<Beer>
{
    private final TextView beerNameTextView;
    private final TextView breweryNameTextView;
    private final TextView styleNameTextView;

    public BeerViewHolder(@Nonnull final View view,
                          @Nullable final View.OnClickListener onClickListener)
    {
        super(view);
        view.setOnClickListener(onClickListener);

        beerNameTextView = view.findViewById(R.id.beer_item_name_text_view);
        breweryNameTextView = view.findViewById(R.id.beer_item_brewery_text_view);
        styleNameTextView = view.findViewById(R.id.beer_item_style_text_view);
    }

    @Override
    protected void handleDomainObjectSet(@Nonnull final Beer beer)
    {
        // Absent values are written as empty text, so a recycled row shows nothing of the beer it
        // showed before.
        beerNameTextView.setText(beer.getName());
        breweryNameTextView.setText(beer.getBrewery().map(Brewery::getName).orElse(""));
        styleNameTextView.setText(beer.getStyle().map(BeerStyle::getName).orElse(""));
    }
}
