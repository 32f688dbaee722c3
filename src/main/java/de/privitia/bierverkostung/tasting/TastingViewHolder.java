/*
 * Fills one tasting list item: the constructor attaches the click listener and looks up the date
 * and beer-name text views once, and each newly set tasting rewrites both texts.
 */
package de.privitia.bierverkostung.tasting;

import android.view.View;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractViewHolder;
import de.privitia.bierverkostung.common.DateUtil;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows date and beer name for one tasting list item.
 */
@NotThreadSafe
final class TastingViewHolder extends AbstractViewHolder<Tasting> {

    private final TextView dateTextView;
    private final TextView beerNameTextView;

    public TastingViewHolder(@Nonnull final View view,
                             @Nullable final View.OnClickListener onClickListener) {
        super(view);
        view.setOnClickListener(onClickListener);

        // Looked up once per holder, so rebinding a recycled item does no view search.
        dateTextView = view.findViewById(R.id.tasting_item_date_text_view);
        beerNameTextView = view.findViewById(R.id.tasting_item_beer_name_text_view);
    }

    @Override
    protected void handleDomainObjectSet(@Nonnull final Tasting tasting) {
        // The stored ISO date is shown in the user's long form; an unparsable one as it is.
        final DateUtil dateUtil = DateUtil.getInstance(getContext());
        // Null when the stored date is not ISO, which selects the raw text on the next line.
        final Date date = dateUtil.tryToParseIsoDate(tasting.getDate());
        dateTextView.setText((null != date) ? dateUtil.getLongString(date) : tasting.getDate());
        beerNameTextView.setText(tasting.getBeer().getName());
    }
}
