package de.privitia.bierverkostung.common;

import android.content.Context;
import android.text.format.DateFormat;

import de.privitia.java.util.AllNonnull;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Formats and parses dates in the default time zone.
 */
@AllNonnull
@Immutable
public final class DateUtil
{

    /**
     * ISO 8601 basic format, e.g. 20180325T142307. It has no ':', as it is used in file names.
     */
    private static final String LONG_ISO_PATTERN = "yyyyMMdd'T'HHmmss";

    /**
     * ISO 8601 date, e.g. 2018-03-25.
     */
    private static final String SHORT_ISO_PATTERN = "yyyy-MM-dd";

    private final Context context;

    private DateUtil(final Context context)
    {
        this.context = context;
    }

    public static DateUtil getInstance(final Context context)
    {
        return new DateUtil(context);
    }

    public String getLongIsoString(final Date date)
    {
        return newIsoFormat(LONG_ISO_PATTERN).format(date);
    }

    public String getShortIsoString(final Date date)
    {
        return newIsoFormat(SHORT_ISO_PATTERN).format(date);
    }

    /**
     * Parses a string of either ISO form of this class.
     *
     * @return the date, or null if the whole string matches neither form.
     */
    @Nullable
    public Date tryToParseIsoDate(final String isoString)
    {
        for (final String pattern : new String[]{LONG_ISO_PATTERN, SHORT_ISO_PATTERN})
        {
            final ParsePosition position = new ParsePosition(0);
            final Date date = newIsoFormat(pattern).parse(isoString, position);
            if (null != date && isoString.length() == position.getIndex())
            {
                return date;
            }
        }
        return null;
    }

    /**
     * The date as the user's locale writes it in long form, e.g. "March 25, 2018".
     */
    public String getLongString(final Date date)
    {
        return DateFormat.getLongDateFormat(context).format(date);
    }

    private static SimpleDateFormat newIsoFormat(final String pattern)
    {
        final SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
        result.setLenient(false);
        return result;
    }
}
