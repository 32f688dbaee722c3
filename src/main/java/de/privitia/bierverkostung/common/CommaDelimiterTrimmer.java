package de.privitia.bierverkostung.common;

import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Normalises comma-separated lists, e.g. " malty,, sweet , " becomes "malty, sweet".
 */
@AllNonnull
@Immutable
public final class CommaDelimiterTrimmer
{

    private static final String DELIMITER = ", ";

    private CommaDelimiterTrimmer()
    {
        throw new AssertionError();
    }

    /**
     * Trims the items and drops the empty ones, such as the one after the trailing ", " a comma
     * tokenizer leaves.
     *
     * @return the items joined by ", "; empty for null or blank text.
     */
    public static String trim(@Nullable final CharSequence text)
    {
        final StringBuilder result = new StringBuilder();
        if (null != text)
        {
            for (final String item : text.toString().split(","))
            {
                final String trimmedItem = item.trim();
                if (!trimmedItem.isEmpty())
                {
                    result.append(0 == result.length() ? "" : DELIMITER).append(trimmedItem);
                }
            }
        }
        return result.toString();
    }
}
