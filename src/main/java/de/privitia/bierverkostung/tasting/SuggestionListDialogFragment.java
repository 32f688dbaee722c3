/*
 * Builds a dialogue around one editable description. The Builder fills the fragment's fields
 * before it is shown, and onCreateDialog wires them into an auto-completing text box fed from one
 * database column and a list whose clicked entries are appended to the text. Only the apply button
 * passes the trimmed text to the listener; cancel discards it.
 */
package de.privitia.bierverkostung.tasting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.CommaDelimiterTrimmer;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.Column;
import de.privitia.bierverkostung.data.DbColumnArrayAdapter;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Lets the user write a description, offering the values of earlier tastings while typing and a
 * list of suggestions which are appended to the description when clicked.
 */
@AllNonnull
@NotThreadSafe
public final class SuggestionListDialogFragment extends DialogFragment {

    /**
     * Stays empty unless withDialogueTitle is called.
     */
    private String dialogueTitle = "";

    /**
     * Null leaves the text box empty when the dialogue opens.
     */
    @Nullable
    private CharSequence descriptionText = null;

    /**
     * Created in the Builder constructor, so it is set for every fragment obtained through
     * getBuilder.
     */
    @Nullable
    private DbColumnArrayAdapter descriptionAdapter = null;

    /**
     * Without withListAdapter the suggestion list gets a null adapter and shows no entries.
     */
    @Nullable
    private ListAdapter listAdapter = null;

    /**
     * The no-op default lets apply be pressed even when no listener was set.
     */
    private Acceptor<CharSequence> onApplyListener = text -> { };

    public static Builder getBuilder(final Context context, final Column column) {
        return new Builder(context, column);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final View view = View.inflate(getActivity(), R.layout.dialogue_suggestion_list, null);
        final MultiAutoCompleteTextView descriptionEditText = view.findViewById(R.id.suggestion_list_dialogue_description);
        descriptionEditText.setAdapter(descriptionAdapter);
        descriptionEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // Completions are offered from the first typed character, and the comma tokenizer applies
        // them to the current comma-separated item rather than replacing the whole text.
        descriptionEditText.setThreshold(1);
        descriptionEditText.setText(descriptionText);

        final ListView suggestionsListView = view.findViewById(R.id.suggestion_list_dialogue_suggestions);
        suggestionsListView.setAdapter(listAdapter);
        // A click joins the clicked entry to the current text with a comma and runs the result
        // through the same trimmer as the applied text, so several clicks build up a
        // comma-separated list.
        suggestionsListView.setOnItemClickListener((parent, clickedView, position, id) ->
                descriptionEditText.setText(CommaDelimiterTrimmer.trim(
                        descriptionEditText.getText() + ", " + parent.getItemAtPosition(position))));

        // The applied text is trimmed, e.g. "Amber, " becomes "Amber".
        return new AlertDialog.Builder(getActivity())
                .setTitle(dialogueTitle)
                .setView(view)
                .setPositiveButton(R.string.tasting_dialogue_apply, (dialog, which) ->
                        onApplyListener.accept(CommaDelimiterTrimmer.trim(descriptionEditText.getText())))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Everything lives in fields, not in the arguments Bundle, so a fragment recreated by the
     * system shows an empty dialogue without listener.
     */
    @AllNonnull
    @NotThreadSafe
    public static final class Builder {

        private final SuggestionListDialogFragment fragment = new SuggestionListDialogFragment();

        /**
         * The context is used only here. The adapter reads the given column through the
         * single-column tasting URI, so completions come from values stored in tastings.
         */
        private Builder(final Context context, final Column column) {
            fragment.descriptionAdapter = DbColumnArrayAdapter.getInstance(context,
                    BierverkostungContract.TastingEntry.CONTENT_URI_SINGLE_COLUMN, column);
        }

        public Builder withDialogueTitle(final String dialogueTitle) {
            fragment.dialogueTitle = dialogueTitle;
            return this;
        }

        public Builder withDescriptionText(@Nullable final CharSequence descriptionText) {
            fragment.descriptionText = descriptionText;
            return this;
        }

        public Builder withListAdapter(final ListAdapter listAdapter) {
            fragment.listAdapter = listAdapter;
            return this;
        }

        public Builder withOnApplyListener(final Acceptor<CharSequence> onApplyListener) {
            fragment.onApplyListener = onApplyListener;
            return this;
        }

        /**
         * Returns the same instance every time, so calling build twice yields one fragment, not
         * two.
         */
        public SuggestionListDialogFragment build() {
            return fragment;
        }

    }

}
