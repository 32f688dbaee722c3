package de.privitia.bierverkostung.brewery;

import android.database.Cursor;

import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.CountryFactory;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.CursorReader;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Factory creating a new brewery.
 */
@AllNonnull
@Immutable
public final class BreweryFactory
{
    /**
     * Utility class. Throwing here also blocks creation through reflection.
     */
    private BreweryFactory()
    {
        throw new AssertionError();
    }

    /**
     * Creates a new Brewery.
     *
     * @param breweryName the brewery name.
     * @param country     the brewery country.
     * @return the new Brewery.
     */
    public static Brewery newBrewery(final CharSequence breweryName,
        @Nullable final CharSequence location, @Nullable final Country country)
    {
        return newBrewery(EntityCommonData.getInstance(), breweryName, location, country);
    }

    /**
     * Creates a new Brewery.
     *
     * @param commonData  the common data to be set on the brewery.
     * @param breweryName the brewery name.
     * @param country     the brewery country.
     * @return the new Brewery.
     */
    public static Brewery newBrewery(final EntityCommonData commonData,
        final CharSequence breweryName, @Nullable final CharSequence location,
        @Nullable final Country country)
    {
        // The name must be neither null nor empty. Every overload in this class, including the
        // cursor one, passes through this check.
        Conditions.argumentNotEmpty(breweryName, "brewery name");

        return ImmutableBrewery.newInstance(commonData, breweryName, location, country);
    }

    /**
     * Creates a new brewery with data coming from the given {@code cursor}.
     *
     * @param cursor where to read the brewery data from. May be {@code null}.
     * @return the new brewery.
     * @see BierverkostungContract BierverkostungContract for column names
     */
    @Nullable
    public static Brewery newBrewery(@Nullable final Cursor cursor)
    {
        // A null or empty cursor yields null instead of an exception.
        if (cursor == null || cursor.getCount() == 0)
        {
            return null;
        }

        final CursorReader cursorReader = CursorReader.of(cursor);
        final String breweryId = cursorReader.getString(BreweryEntry.COLUMN_ID);

        // A row without a brewery id, such as one with only outer-joined columns, yields null.
        if (breweryId == null)
        {
            return null;
        }

        // A malformed id string makes UUID.fromString throw IllegalArgumentException.
        final UUID id = UUID.fromString(breweryId);
        final Revision revision =
            Revision.of(cursorReader.getInt(BreweryEntry.COLUMN_REVISION));

        final String name = cursorReader.getString(BreweryEntry.COLUMN_NAME);
        final String location = cursorReader.getString(BreweryEntry.COLUMN_LOCATION);
        // The country is read from the same cursor row. The query must therefore include the
        // country columns.
        final Country country = CountryFactory.newCountry(cursor);

        // A null or empty name column fails the name check in the overload above.
        return newBrewery(EntityCommonData.getInstance(id, revision), name, location, country);
    }

    /**
     * JSON input is handled by the converter. It builds ImmutableBrewery directly, without the
     * name check above.
     */
    public static Brewery newBrewery(final JSONObject jsonObj)
    {
        return BreweryJsonConverter.getInstance().fromJson(jsonObj);
    }
}
