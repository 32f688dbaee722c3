package de.privitia.bierverkostung.common;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StringRes;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Asks the user to confirm the deletion of an entity. The dialogue deletes nothing itself; it only
 * calls the listener of the chosen answer.
 */
@AllNonnull
@NotThreadSafe
public final class DeleteEntityDialogue
{

    private final AlertDialog dialog;

    private DeleteEntityDialogue(final AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public static <T extends DataEntity> Builder<T> getBuilder(final Context context, final T entity)
    {
        return new Builder<>(context, entity);
    }

    public void show()
    {
        dialog.show();
    }

    /**
     * The title must be set. Unset listeners do nothing.
     */
    @NotThreadSafe
    public static final class Builder<T extends DataEntity>
    {

        private final Context context;

        private final T entity;

        @StringRes
        private int titleId = 0;

        private CharSequence message = "";

        private Acceptor<T> onDeleteEntityListener = ignored -> { };

        private Acceptor<T> onCancelListener = ignored -> { };

        private Builder(final Context context, final T entity)
        {
            this.context = context;
            this.entity = entity;
        }

        public Builder<T> setTitle(@StringRes final int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        public Builder<T> setMessage(final CharSequence message)
        {
            this.message = message;
            return this;
        }

        /**
         * Called with the entity when the user confirms the deletion.
         */
        public Builder<T> setOnDeleteEntityListener(final Acceptor<T> onDeleteEntityListener)
        {
            this.onDeleteEntityListener = onDeleteEntityListener;
            return this;
        }

        /**
         * Called with the entity when the user cancels, by the cancel button or by leaving the
         * dialogue.
         */
        public Builder<T> setOnCancelListener(final Acceptor<T> onCancelListener)
        {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public DeleteEntityDialogue build()
        {
            return new DeleteEntityDialogue(new AlertDialog.Builder(context)
                    .setTitle(titleId)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialogue_delete,
                            (dialog, which) -> onDeleteEntityListener.accept(entity))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> onCancelListener.accept(entity))
                    .create());
        }
    }
}
