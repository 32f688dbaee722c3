/*
 * Shows a dialogue in which the user edits the description and rating of one tasting component and
 * hands both to a listener on Apply. The nested Builder creates the fragment and fills its fields;
 * onCreateDialog reads those fields, so they must be set before the dialogue is shown. The
 * description field auto-completes comma-separated parts from a column of earlier tastings, an
 * optional suggestion list appends a clicked characteristic to the text, and a given source
 * component preloads text and rating.
 */
package de.privitia.bierverkostung.tasting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.CommaDelimiterTrimmer;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.Column;
import de.privitia.bierverkostung.data.DbColumnArrayAdapter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Lets the user describe and rate a {@link TastingComponent}. The description offers the values of
 * earlier tastings and, if given, a list of suggestion groups whose characteristics are appended
 * to it when clicked.
 */
@AllNonnull
@NotThreadSafe
public final class TastingComponentDialogFragment extends DialogFragment {

    private String dialogueTitle = "";

    private String ratingLabel = "";

    @Nullable
    private DbColumnArrayAdapter descriptionAdapter = null;

    @Nullable
    private ExpandableSuggestionListAdapter suggestionListAdapter = null;

    @Nullable
    private TastingComponent sourceTastingComponent = null;

    /**
     * No-op default, so Apply works without a listener having been set and no null check is
     * needed.
     */
    private OnApplyListener onApplyListener = (descriptionText, rating) -> { };

    public static Builder getBuilder(final Context context, final Column column) {
        return new Builder(context, column);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // No parent is passed because the AlertDialog hosts the view.
        final View view = View.inflate(getActivity(), R.layout.dialogue_tasting_component, null);
        final MultiAutoCompleteTextView descriptionEditText =
                view.findViewById(R.id.tasting_component_dialogue_description);
        descriptionEditText.setAdapter(descriptionAdapter);
        // The comma tokenizer completes each comma-separated part on its own, and threshold 1
        // offers completions after the first typed character.
        descriptionEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        descriptionEditText.setThreshold(1);
        final TextView ratingLabelTextView = view.findViewById(R.id.tasting_component_dialogue_rating_label);
        ratingLabelTextView.setText(ratingLabel);
        final SeekBar ratingSeekBar = view.findViewById(R.id.tasting_component_dialogue_rating);
        if (null != sourceTastingComponent) {
            // Preloading happens only with a source component; an absent rating sets the seek bar
            // to 0.
            descriptionEditText.setText(sourceTastingComponent.getDescription().orElse(null));
            ratingSeekBar.setProgress(sourceTastingComponent.getRating().orElse(0));
        }

        final ExpandableListView suggestionsListView = view.findViewById(R.id.tasting_component_dialogue_suggestions);
        if (null == suggestionListAdapter) {
            // Without an adapter the list is removed from the layout, not just left empty.
            suggestionsListView.setVisibility(View.GONE);
        } else {
            suggestionsListView.setAdapter(suggestionListAdapter);
            suggestionsListView.setOnChildClickListener((parent, clickedView, groupPosition, childPosition, id) -> {
                // The existing text, ", " and the clicked characteristic are joined and passed
                // through CommaDelimiterTrimmer before they replace the whole text.
                final String characteristic = suggestionListAdapter.getChild(groupPosition, childPosition);
                descriptionEditText.setText(
                        CommaDelimiterTrimmer.trim(descriptionEditText.getText() + ", " + characteristic));
                // Returning true marks the click as handled.
                return true;
            });
        }

        // The Apply lambda reads text and progress when clicked, so it reports the values as
        // edited; Cancel has no listener and only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(dialogueTitle)
                .setView(view)
                .setPositiveButton(R.string.tasting_dialogue_apply, (dialog, which) ->
                        onApplyListener.onApply(descriptionEditText.getText(), ratingSeekBar.getProgress()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Receives the description text and the rating when the user applies the dialogue.
     */
    @FunctionalInterface
    public interface OnApplyListener {

        /**
         * The rating is the seek bar's raw progress, 0 when it was never moved and no source set
         * it.
         */
        void onApply(CharSequence descriptionText, int rating);

    }

    /**
     * Everything lives in fields, not in the arguments Bundle, so a fragment recreated by the
     * system shows an empty dialogue without listener.
     */
    @AllNonnull
    @NotThreadSafe
    public static final class Builder {

        /**
         * One fragment per builder: build() returns this same instance on every call, and setters
         * called after build() still change it.
         */
        private final TastingComponentDialogFragment fragment = new TastingComponentDialogFragment();

        private Builder(final Context context, final Column column) {
            // Completions come from the given column, loaded through the tasting entry's
            // single-column URI.
            fragment.descriptionAdapter = DbColumnArrayAdapter.getInstance(context,
                    BierverkostungContract.TastingEntry.CONTENT_URI_SINGLE_COLUMN, column);
        }

        public Builder withDialogueTitle(final String dialogueTitle) {
            fragment.dialogueTitle = dialogueTitle;
            return this;
        }

        public Builder withRatingLabel(final String ratingLabel) {
            fragment.ratingLabel = ratingLabel;
            return this;
        }

        public Builder withSuggestionListAdapter(@Nullable final ExpandableSuggestionListAdapter adapter) {
            fragment.suggestionListAdapter = adapter;
            return this;
        }

        public Builder withSourceTastingComponent(@Nullable final TastingComponent tastingComponent) {
            fragment.sourceTastingComponent = tastingComponent;
            return this;
        }

        public Builder withOnApplyListener(final OnApplyListener onApplyListener) {
            fragment.onApplyListener = onApplyListener;
            return this;
        }

        public TastingComponentDialogFragment build() {
            return fragment;
        }

    }

}
