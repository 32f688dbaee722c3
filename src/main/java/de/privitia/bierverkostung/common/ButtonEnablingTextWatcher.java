package de.privitia.bierverkostung.common;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import de.privitia.java.util.AllNonnull;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Enables the button while the watched text is not blank, and disables it otherwise.
 */
@AllNonnull
@NotThreadSafe
public final class ButtonEnablingTextWatcher implements TextWatcher
{

    private final Button button;

    public ButtonEnablingTextWatcher(final Button button)
    {
        this.button = button;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after)
    {
        // Only the changed text matters.
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count)
    {
        // Only the changed text matters.
    }

    @Override
    public void afterTextChanged(final Editable s)
    {
        button.setEnabled(TextUtils.getTrimmedLength(s) > 0);
    }
}
