package de.privitia.bierverkostung.beer;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A simple {@link AppCompatImageView} which has always the same height and width.
 */
final class SquaredImageView extends AppCompatImageView {


    /**
     * Creates a new image view instance.
     *
     * @param context   the context on which the view is placed
     * @param attrs     the parameters of the xml layout
     */
    public SquaredImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new image view instance.
     *
     * @param context   the context on which the view is placed
     */
    public SquaredImageView(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is overridden with the measured width, so the width alone decides the size.
        // For example, a measured width of 300 px gives a 300 × 300 px view.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
