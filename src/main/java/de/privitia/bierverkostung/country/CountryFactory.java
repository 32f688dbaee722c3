package de.privitia.bierverkostung.country;

import android.database.Cursor;

import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.CursorReader;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.java.util.AllNonnull;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Factory methods to instantiate {@link Country} objects.
 */
@AllNonnull
@Immutable
public final class CountryFactory
{

    /**
     * Only static factory methods are offered. The thrown error stops instantiation even through
     * reflection.
     */
    private CountryFactory()
    {
        throw new AssertionError();
    }

    /**
     * Instantiates a new {@link Country} object with new common data.
     *
     * @param name Country's name. Must not be empty or {@code null}.
     * @return New Country instance.
     */
    public static Country newCountry(final CharSequence name)
    {
        // Uses fresh common data. ImmutableCountry rejects a null or empty name.
        return ImmutableCountry.newInstance(
                EntityCommonData.getInstance(), name);
    }

    /**
     * Instantiates a new {@link Country} object with the given identifier.
     *
     * @param entityId Identifier of the country.
     * @param name     Country's name.
     * @return New Country instance.
     */
    public static Country newCountry(final UUID entityId,
            final CharSequence name)
    {
        return newCountry(EntityCommonData.getInstance(entityId), name);
    }

    /**
     * Instantiates a new {@link Country} object with the given common data.
     *
     * @param entityCommonData Common country properties.
     * @param name             Country's name.
     * @return New Country instance.
     */
    public static Country newCountry(final EntityCommonData entityCommonData,
            final CharSequence name)
    {
        return ImmutableCountry.newInstance(entityCommonData, name);
    }

    /**
     * Instantiates a new {@link Country} object initialised with the values of
     * the given {@link Cursor}.
     *
     * @param cursor Cursor that points to the data of the country, the new
     *               object should be initialised with. If {@code null} or the
     *               cursor is empty, {@code null} will be returned.
     * @return Country instance initialised with values of the database, if
     * {@code cursor} is not empty, {@code null} otherwise.
     */
    @Nullable
    public static Country newCountry(@Nullable final Cursor cursor)
    {
        final Country result;

        // A null or empty cursor yields null instead of an exception.
        if (null == cursor || cursor.getCount() == 0)
        {
            result = null;
        }
        else
        {
            final CursorReader reader = CursorReader.of(cursor);
            final String idText = reader.getString(CountryEntry.COLUMN_ID);

            // A row without an identifier is treated as no country, so callers must handle null
            // for non-empty cursors too.
            if (idText == null)
            {
                result = null;
            }
            else
            {
                // Throws IllegalArgumentException if the stored identifier is not valid UUID text.
                final UUID id = UUID.fromString(idText);
                final Revision revision = Revision.of(
                        reader.getInt(CountryEntry.COLUMN_REVISION));
                final String name = reader.getString(CountryEntry.COLUMN_NAME);
                // Keeps the stored revision rather than starting a new one, so the object matches
                // its database row.
                result = newCountry(EntityCommonData.getInstance(id, revision),
                        name);
            }
        }

        return result;
    }

    /**
     * Instantiates a new {@link Country} object from the given JSON object.
     *
     * @param jsonObject JSON representation of the country.
     * @return New Country instance.
     */
    public static Country newCountry(final JSONObject jsonObject)
    {
        return CountryJsonConverter.getInstance().fromJson(jsonObject);
    }
}
