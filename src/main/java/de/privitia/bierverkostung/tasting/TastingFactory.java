/*
 * Turns stored or exchanged tasting data into Tasting objects. For a cursor, the beer is built
 * first from the same joined row. A TastingBuilder started with date and beer then receives the
 * remaining columns, with optical appearance, scent and taste each put together by a private
 * helper from its own columns. Scent components and the aftertaste go through one shared helper
 * that pairs a description column with a rating column. JSON input is handed whole to
 * TastingJsonConverter, and the class keeps no state and cannot be instantiated.
 */
package de.privitia.bierverkostung.tasting;

import android.database.Cursor;

import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.beer.BeerFactory;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.bierverkostung.data.Column;
import de.privitia.bierverkostung.data.CursorReader;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.java.util.AllNonnull;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Provides {@code Tasting}s read from cursors and JSON objects.
 *
 * @see TastingEntry
 */
@AllNonnull
@Immutable
final class TastingFactory {

    /**
     * Thrown so that even a reflective call cannot create an instance; every member is static.
     */
    private TastingFactory() {
        throw new AssertionError();
    }

    /**
     * Returns a new {@code Tasting} with the data of the cursor's current row. The row must contain
     * the columns of the tasting's beer as well, as the provider's tastings query joins them; the
     * beer's photos are loaded with an additional query.
     *
     * @return the tasting, or {@code null} if the cursor is {@code null} or empty.
     */
    @Nullable
    public static Tasting newTastingFromCursor(@Nullable final Cursor cursor) {
        // Only the row count is checked: the cursor is not moved, so the row read is whichever one
        // the caller has positioned it on.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        }
        final CursorReader reader = CursorReader.of(cursor);
        // Built before the tasting builder because newInstance takes the beer along with the date;
        // the beer columns come from the same row.
        final Beer beer = BeerFactory.newBeerFromCursor(cursor);
        // UUID.fromString throws IllegalArgumentException if the stored ID text is not a UUID, so
        // such a row ends here with an exception instead of a tasting.
        return TastingBuilder.newInstance(reader.getString(TastingEntry.COLUMN_DATE), beer)
                .id(UUID.fromString(reader.getString(TastingEntry.COLUMN_ID)))
                .revision(Revision.of(reader.getInt(TastingEntry.COLUMN_REVISION)))
                .location(reader.getString(TastingEntry.COLUMN_LOCATION))
                .opticalAppearance(newOpticalAppearance(reader))
                .scent(newScent(reader))
                .taste(newTaste(reader))
                .foodRecommendation(reader.getString(TastingEntry.COLUMN_FOOD_RECOMMENDATION))
                .totalImpressionDescription(
                        reader.getString(TastingEntry.COLUMN_TOTAL_IMPRESSION_DESCRIPTION))
                .totalImpressionRating(reader.getInt(TastingEntry.COLUMN_TOTAL_IMPRESSION_RATING))
                .build();
    }

    /**
     * Reads seven columns of the current row; the EBC value and the foam stability come as ints,
     * the rest as strings.
     */
    private static OpticalAppearance newOpticalAppearance(final CursorReader reader) {
        return OpticalAppearanceBuilder.getInstance()
                .beerColour(reader.getString(TastingEntry.COLUMN_BEER_COLOUR))
                .ebc(reader.getInt(TastingEntry.COLUMN_COLOUR_EBC))
                .beerColourDescription(reader.getString(TastingEntry.COLUMN_BEER_COLOUR_DESCRIPTION))
                .beerClarityDescription(reader.getString(TastingEntry.COLUMN_CLARITY_DESCRIPTION))
                .foamColour(reader.getString(TastingEntry.COLUMN_FOAM_COLOUR))
                .foamStructureDescription(reader.getString(TastingEntry.COLUMN_FOAM_STRUCTURE))
                .foamStability(reader.getInt(TastingEntry.COLUMN_FOAM_STABILITY))
                .build();
    }

    /**
     * Each of the six scent components is one pair of description and rating columns, read through
     * newComponent.
     */
    private static Scent newScent(final CursorReader reader) {
        return ScentBuilder.getInstance()
                .fruit(newComponent(reader, TastingEntry.COLUMN_FRUIT_DESCRIPTION,
                                    TastingEntry.COLUMN_FRUIT_RATING))
                .flower(newComponent(reader, TastingEntry.COLUMN_FLOWER_DESCRIPTION,
                                     TastingEntry.COLUMN_FLOWER_RATING))
                .vegetal(newComponent(reader, TastingEntry.COLUMN_VEGETAL_DESCRIPTION,
                                      TastingEntry.COLUMN_VEGETAL_RATING))
                .spicy(newComponent(reader, TastingEntry.COLUMN_SPICY_DESCRIPTION,
                                    TastingEntry.COLUMN_SPICY_RATING))
                .warmthMinted(newComponent(reader, TastingEntry.COLUMN_WARMTH_MINTED_DESCRIPTION,
                                           TastingEntry.COLUMN_WARMTH_MINTED_RATING))
                .biological(newComponent(reader, TastingEntry.COLUMN_BIOLOGICAL_DESCRIPTION,
                                         TastingEntry.COLUMN_BIOLOGICAL_RATING))
                .build();
    }

    /**
     * Three ratings and two descriptions are read directly; only the aftertaste is a description
     * and rating pair.
     */
    private static Taste newTaste(final CursorReader reader) {
        return TasteBuilder.getInstance()
                .bitternessRating(reader.getInt(TastingEntry.COLUMN_BITTERNESS_RATING))
                .sweetnessRating(reader.getInt(TastingEntry.COLUMN_SWEETNESS_RATING))
                .acidityRating(reader.getInt(TastingEntry.COLUMN_ACIDITY_RATING))
                .mouthfeelDescription(reader.getString(TastingEntry.COLUMN_MOUTHFEEL_DESCRIPTION))
                .fullBodiedRating(reader.getInt(TastingEntry.COLUMN_FULL_BODIED_RATING))
                .bodyDescription(reader.getString(TastingEntry.COLUMN_BODY_DESCRIPTION))
                .aftertaste(newComponent(reader, TastingEntry.COLUMN_AFTERTASTE_DESCRIPTION,
                                         TastingEntry.COLUMN_AFTERTASTE_RATING))
                .build();
    }

    /**
     * The Column type parameters keep a rating column from being passed where the description
     * column belongs, and the reverse, at compile time.
     */
    private static TastingComponent newComponent(final CursorReader reader,
                                                 final Column<String> descriptionColumn,
                                                 final Column<Integer> ratingColumn) {
        return ImmutableTastingComponent.of(reader.getString(descriptionColumn),
                                            reader.getInt(ratingColumn));
    }

    /**
     * Returns a new {@code Tasting} with the data of the given JSON object.
     */
    public static Tasting newTasting(final JSONObject json) {
        // A fresh converter is made for each call; it has no fields that could carry state between
        // conversions.
        return TastingJsonConverter.getInstance().fromJson(json);
    }
}
