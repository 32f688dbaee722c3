/*
 * Makes a string usable as a file name by replacing each character other than ASCII letters,
 * digits, dot and hyphen with an underscore.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.Function;

import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class FileNameReviser implements Function<CharSequence, String>
{
    private static final String REPLACEMENT = "_";

    private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[^a-zA-Z0-9.-]");

    private
    FileNameReviser()
    {
    }

    public static
    FileNameReviser getInstance()
    {
        return new FileNameReviser();
    }

    @Override
    public String
    apply(@Nullable final CharSequence s)
    {
        if (null == s)
        {
            return null;
        }
        // Example: "Pils & Co.txt" becomes "Pils___Co.txt", with one underscore for each replaced
        // character. An empty input stays empty.
        return INVALID_CHARS_PATTERN.matcher(s).replaceAll(REPLACEMENT);
    }
}
