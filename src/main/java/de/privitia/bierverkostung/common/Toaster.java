package de.privitia.bierverkostung.common;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.Immutable;

/**
 * Shows toasts in one call.
 */
@AllNonnull
@Immutable
public final class Toaster
{

    private Toaster()
    {
        throw new AssertionError();
    }

    /**
     * The format arguments fill the message as in {@link Context#getString(int, Object...)}.
     */
    public static void showLong(final Context context, @StringRes final int messageId,
            final Object... formatArgs)
    {
        showLong(context, context.getString(messageId, formatArgs));
    }

    public static void showLong(final Context context, final CharSequence text)
    {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
