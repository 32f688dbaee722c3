/*
 * Hides the wrapped floating action button whenever the list moves down and shows it again
 * whenever it moves up, deciding from the vertical delta of each scroll callback.
 */
package de.privitia.bierverkostung.common;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Hides the floating action button while the list scrolls down and shows it again on scrolling up.
 */
@AllNonnull
@NotThreadSafe
public final class HideFabOnScrollListener extends RecyclerView.OnScrollListener
{

    private final FloatingActionButton fab;

    private HideFabOnScrollListener(final FloatingActionButton fab)
    {
        this.fab = Conditions.isNotNull(fab, "floating action button");
    }

    public static HideFabOnScrollListener of(final FloatingActionButton fab)
    {
        return new HideFabOnScrollListener(fab);
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
    {
        // A delta of zero, e.g. from a purely horizontal scroll, leaves the button as it is.
        if (dy > 0)
        {
            fab.hide();
        }
        else if (dy < 0)
        {
            fab.show();
        }
    }
}
