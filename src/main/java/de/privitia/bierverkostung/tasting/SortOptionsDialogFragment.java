package de.privitia.bierverkostung.tasting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Lets the user choose the sort order of the tastings overview. The chosen order is persisted and
 * then passed to the listener.
 */
@AllNonnull
@NotThreadSafe
public final class SortOptionsDialogFragment extends DialogFragment {

    /** In the order of the labels in R.array.tasting_sort_options. */
    private static final List<String> SORT_ORDERS = Arrays.asList(
            SortOrderPreferences.DEFAULT_SORT_ORDER,
            TastingEntry.COLUMN_DATE.getQualifiedName() + " ASC",
            BeerEntry.COLUMN_NAME.getQualifiedName() + " COLLATE NOCASE ASC",
            TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING.getQualifiedName() + " DESC");

    private Acceptor<String> onApplyListener = sortOrder -> { };

    public static Builder getBuilder(final Context context) {
        return new Builder(context);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final SortOrderPreferences preferences = SortOrderPreferences.getInstance(getActivity());
        final int checkedItem = SORT_ORDERS.indexOf(preferences.getPersistedSortOrderString());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_tastings_dialogue_title)
                .setSingleChoiceItems(R.array.tasting_sort_options, checkedItem, (dialog, which) -> {
                    preferences.persistSortOrderString(SORT_ORDERS.get(which));
                    onApplyListener.accept(SORT_ORDERS.get(which));
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The listener lives in a field, not in the arguments Bundle, so a fragment recreated by the
     * system only persists the choice.
     */
    @AllNonnull
    @NotThreadSafe
    public static final class Builder {

        private final SortOptionsDialogFragment fragment = new SortOptionsDialogFragment();

        /**
         * The dialogue reads and persists the sort order through its activity, so the context is
         * not kept.
         */
        private Builder(final Context context) {
            super();
        }

        public Builder withOnApplyListener(final Acceptor<String> onApplyListener) {
            fragment.onApplyListener = onApplyListener;
            return this;
        }

        public SortOptionsDialogFragment build() {
            return fragment;
        }

    }

}
