package de.privitia.bierverkostung.beerstyle;

import android.database.Cursor;

import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.CursorReader;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.java.util.AllNonnull;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Factory methods for beer styles.
 *
 */
@AllNonnull
@Immutable
public final class BeerStyleFactory
{

    /**
     * Throws so the class cannot be instantiated, even through reflection. Only the static factory
     * methods are meant to be used.
     */
    private BeerStyleFactory()
    {
        throw new AssertionError();
    }

    /**
     * Gets a new {@link ImmutableBeerStyle} instance with new common data and the specified name.
     *
     * @param name
     *         Name of the beer style (must not be empty).
     * @return {@link ImmutableBeerStyle} instance.
     */
    public static BeerStyle newBeerStyle(CharSequence name)
    {
        // Uses fresh common data, so the result is a new entity rather than a copy of an existing
        // row.
        return ImmutableBeerStyle.newInstance(EntityCommonData.getInstance(), name);
    }

    /**
     * Gets a new {@link ImmutableBeerStyle} instance.
     *
     * @param commonData
     *         Common data of the beer style (must not be {@literal null}).
     * @param name
     *         Name of the beer style (must not be empty).
     * @return {@link ImmutableBeerStyle} instance.
     */
    public static BeerStyle newBeerStyle(EntityCommonData commonData, CharSequence name)
    {
        return ImmutableBeerStyle.newInstance(commonData, name);
    }

    /**
     * Gets a {@link BeerStyle} from a {@link Cursor}.
     *
     * @param cursor
     *         Cursor pointing to the represented beerstyle (could be {@literal null}).
     * @return {@link BeerStyle} instance, or {@literal null} if {@code cursor} is empty or {@literal null}
     */
    @Nullable
    public static BeerStyle newBeerStyle(@Nullable Cursor cursor)
    {
        final BeerStyle result;

        // An empty or null cursor yields null instead of an exception, so callers must check the
        // result.
        if (cursor == null || cursor.getCount() == 0) {
            result = null;
        } else {
            final CursorReader reader = CursorReader.of(cursor);

            final String rawId = reader.getString(BierverkostungContract.BeerStyleEntry.COLUMN_ID);
            // A row without an ID also yields null, because UUID.fromString would throw on null.
            if (rawId == null) {
                result = null;
            } else {
                final Revision revision =
                    Revision.of(reader.getInt(BierverkostungContract.BeerStyleEntry.COLUMN_REVISION));
                final String name = reader.getString(BierverkostungContract.BeerStyleEntry.COLUMN_NAME);
                // UUID.fromString throws IllegalArgumentException on a malformed ID. An empty name
                // is rejected by ImmutableBeerStyle.
                result = newBeerStyle(EntityCommonData.getInstance(UUID.fromString(rawId), revision), name);
            }
        }

        return result;
    }

    /**
     * Gets a {@link BeerStyle} from a {@link JSONObject}.
     *
     * @param jsonObject
     *         {@link JSONObject} containing the beerstyle.
     * @return {@link BeerStyle} instance.
     */
    public static BeerStyle newBeerStyle(JSONObject jsonObject)
    {
        return BeerStyleJsonConverter.getInstance().fromJson(jsonObject);
    }
}
