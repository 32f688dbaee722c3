package de.privitia.bierverkostung.tasting;

import android.content.Context;
import android.content.SharedPreferences;

import de.privitia.bierverkostung.data.BierverkostungContract;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Keeps the SQL sort order of the tastings overview, so that it survives restarts of the app.
 */
@ThreadSafe
final class SortOrderPreferences {

    /** Newest tastings first, as long as no other order was chosen. */
    static final String DEFAULT_SORT_ORDER = BierverkostungContract.TastingEntry.COLUMN_DATE.getQualifiedName() + " DESC";

    private static final String SORT_ORDER_KEY = "tastings_sort_order";

    private final SharedPreferences preferences;

    private SortOrderPreferences(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Nonnull
    public static SortOrderPreferences getInstance(@Nonnull final Context context) {
        return new SortOrderPreferences(context.getSharedPreferences("sort_order", Context.MODE_PRIVATE));
    }

    @Nonnull
    public String getPersistedSortOrderString() {
        return preferences.getString(SORT_ORDER_KEY, DEFAULT_SORT_ORDER);
    }

    public void persistSortOrderString(@Nonnull final String sortOrder) {
        preferences.edit().putString(SORT_ORDER_KEY, sortOrder).apply();
    }

}
