/*
 * Builds a dialogue with a save and a discard button. The builder collects a title, a message and
 * two click listeners, build() wires them into an AlertDialog, and show() displays it. Each
 * button's dialog callback is turned into a View.OnClickListener call by looking up the clicked
 * button view from the dialogue.
 */
package de.privitia.bierverkostung.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

import de.privitia.bierverkostung.R;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Asks the user whether to save or discard unsaved input. Leaving the dialogue otherwise calls
 * neither listener.
 */
@AllNonnull
@NotThreadSafe
public final class SaveEntityDialogue
{

    private final AlertDialog dialog;

    private SaveEntityDialogue(final AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public static Builder getBuilder(final Context context)
    {
        return new Builder(context);
    }

    public void show()
    {
        dialog.show();
    }

    /**
     * The title must be set. Unset listeners do nothing.
     */
    @NotThreadSafe
    public static final class Builder
    {

        private final Context context;

        /**
         * Zero until setTitle is called; build hands it to AlertDialog.Builder.setTitle as it is.
         */
        @StringRes
        private int titleId = 0;

        private CharSequence message = "";

        /**
         * No-op defaults, so build works even when a listener was never set.
         */
        private View.OnClickListener onSaveEntityListener = ignored -> { };

        private View.OnClickListener onDiscardEntityListener = ignored -> { };

        private Builder(final Context context)
        {
            this.context = context;
        }

        public Builder setTitle(@StringRes final int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(final CharSequence message)
        {
            this.message = message;
            return this;
        }

        /**
         * Called with the clicked save button.
         */
        public Builder setOnSaveEntityListener(final View.OnClickListener onSaveEntityListener)
        {
            this.onSaveEntityListener = onSaveEntityListener;
            return this;
        }

        /**
         * Called with the clicked discard button.
         */
        public Builder setOnDiscardEntityListener(final View.OnClickListener onDiscardEntityListener)
        {
            this.onDiscardEntityListener = onDiscardEntityListener;
            return this;
        }

        /**
         * Title and message are fixed when build runs, but the button lambdas read the listener
         * fields of this builder at click time, so a listener set after build still takes effect
         * on the built dialogue.
         */
        public SaveEntityDialogue build()
        {
            return new SaveEntityDialogue(new AlertDialog.Builder(context)
                    .setTitle(titleId)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialogue_save, (dialog, which) ->
                            onSaveEntityListener.onClick(getButton(dialog, which)))
                    .setNegativeButton(R.string.dialogue_discard, (dialog, which) ->
                            onDiscardEntityListener.onClick(getButton(dialog, which)))
                    .create());
        }

        /**
         * The callback passes the dialogue as a DialogInterface and which as a button constant
         * such as BUTTON_POSITIVE, which AlertDialog.getButton maps back to the button view; the
         * cast holds because the callbacks are only registered on the AlertDialog created in
         * build.
         */
        private static View getButton(final DialogInterface dialog, final int which)
        {
            return ((AlertDialog) dialog).getButton(which);
        }
    }
}
