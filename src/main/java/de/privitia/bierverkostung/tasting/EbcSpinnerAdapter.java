package de.privitia.bierverkostung.tasting;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows each EBC value of the wrapped adapter on the beer colour it stands for; "0" means no EBC
 * and keeps its row uncoloured. The items are those of the wrapped adapter.
 */
@NotThreadSafe
final class EbcSpinnerAdapter extends BaseAdapter {

    /** Above this EBC value the beer colour is dark, so the text is drawn white. */
    private static final int DARK_EBC = 30;

    private final ArrayAdapter<CharSequence> ebcValues;

    private EbcSpinnerAdapter(final ArrayAdapter<CharSequence> ebcValues) {
        this.ebcValues = ebcValues;
    }

    @Nonnull
    public static EbcSpinnerAdapter getInstance(@Nonnull final ArrayAdapter<CharSequence> ebcValues) {
        return new EbcSpinnerAdapter(ebcValues);
    }

    @Override
    public int getCount() {
        return ebcValues.getCount();
    }

    @Override
    public CharSequence getItem(final int position) {
        return ebcValues.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return ebcValues.getItemId(position);
    }

    @Override
    public View getView(final int position, @Nullable final View convertView, final ViewGroup parent) {
        return colour(ebcValues.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(final int position, @Nullable final View convertView, final ViewGroup parent) {
        return colour(ebcValues.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Approximates the colour from the SRM value (EBC × 0.508) by exponential falls of red, green
     * and blue.
     */
    private View colour(final View view, final int position) {
        final int ebc = Integer.parseInt(String.valueOf(getItem(position)));
        final TextView textView = (TextView) view;
        if (0 == ebc) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.BLACK);
        } else {
            final double srm = ebc * 0.508;
            textView.setBackgroundColor(Color.rgb((int) (255 * Math.pow(0.975, srm)),
                    (int) (255 * Math.pow(0.88, srm)), (int) (255 * Math.pow(0.7, srm))));
            textView.setTextColor(DARK_EBC < ebc ? Color.WHITE : Color.BLACK);
        }
        return view;
    }

}
