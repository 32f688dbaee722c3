package de.privitia.bierverkostung.tasting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import de.privitia.bierverkostung.R;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows a label, the description and the rating of a {@link TastingComponent}. The label comes
 * from the {@code android:text} attribute of the layout element.
 */
@NotThreadSafe
public final class TastingComponentView extends LinearLayout {

    private final TextView labelTextView;

    private final TextView descriptionTextView;

    private final RatingBar ratingBar;

    public TastingComponentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tasting_component_view, this);
        labelTextView = (TextView) getChildAt(0);
        descriptionTextView = (TextView) getChildAt(1);
        ratingBar = (RatingBar) getChildAt(2);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        labelTextView.setText(attributes.getText(0));
        attributes.recycle();
        setDescriptionText(null);
    }

    public String getLabelText() {
        return String.valueOf(labelTextView.getText());
    }

    /**
     * An empty or null description hides the description line.
     */
    public void setDescriptionText(@Nullable final CharSequence descriptionText) {
        descriptionTextView.setText(descriptionText);
        descriptionTextView.setVisibility(null == descriptionText || 0 == descriptionText.length() ? GONE : VISIBLE);
    }

    /**
     * 0 means no rating.
     */
    public void setRatingValue(final int rating) {
        ratingBar.setProgress(rating);
    }

}
