/*
 * Declares the database schema as constants: each nested entry class creates one Table from the
 * base content URI and a table name, then creates its typed columns from that table,
 * Column<String> through newTextColumn and Column<Integer> through newIntegerColumn. Every entry
 * starts with a text _id and an integer _revision column, and rows refer to rows of other tables
 * through text columns whose names end in _id. The tastings entry alone also exposes an extra URI
 * for single-column queries.
 */
package de.privitia.bierverkostung.data;

import android.net.Uri;

import javax.annotation.concurrent.Immutable;

/**
 * The tables and columns of the Bierverkostung database and the URIs under which
 * {@link BierverkostungProvider} serves them. In each entry class TABLE is declared first, because
 * the columns register themselves with it while the class initialises.
 * <p>
 * The table names and the simple column names are those of schema version 1 too, which the upgrade
 * in {@link BierverkostungDbHelper} reads (only the bitterness rating was named differently).
 * </p>
 */
@Immutable
public final class BierverkostungContract {

    /**
     * Content URIs are built on this authority, so it has to match the authority the provider is
     * registered under for content resolver requests to reach it.
     */
    public static final String CONTENT_AUTHORITY = "de.privitia.bierverkostung.provider.data";

    /**
     * Package-private, so only classes of this package can build table URIs from it.
     */
    static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The class holds constants only; the AssertionError also stops instantiation through
     * reflection.
     */
    private BierverkostungContract() {
        throw new AssertionError();
    }

    @Immutable
    public static final class CountryEntry {

        /**
         * Static fields initialise in textual order, so a column declared above this line would
         * call newTextColumn while TABLE is still null, and the class would fail to initialise
         * with an ExceptionInInitializerError.
         */
        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "countries");
        /**
         * IDs are text, not integers, in every table of this contract.
         */
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        public static final Column<String> COLUMN_NAME = TABLE.newTextColumn("name");

        private CountryEntry() {
            throw new AssertionError();
        }

    }

    @Immutable
    public static final class BreweryEntry {

        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "breweries");
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        public static final Column<String> COLUMN_NAME = TABLE.newTextColumn("name");
        public static final Column<String> COLUMN_LOCATION = TABLE.newTextColumn("location");
        /**
         * Text, matching the type of CountryEntry.COLUMN_ID.
         */
        public static final Column<String> COLUMN_COUNTRY_ID = TABLE.newTextColumn("country_id");

        private BreweryEntry() {
            throw new AssertionError();
        }

    }

    @Immutable
    public static final class BeerStyleEntry {

        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "beer_styles");
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        public static final Column<String> COLUMN_NAME = TABLE.newTextColumn("name");

        private BeerStyleEntry() {
            throw new AssertionError();
        }

    }

    @Immutable
    public static final class BeerEntry {

        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "beers");
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        public static final Column<String> COLUMN_NAME = TABLE.newTextColumn("name");
        /**
         * Text like the _id columns of breweries and beer_styles, as is the style column below.
         */
        public static final Column<String> COLUMN_BREWERY_ID = TABLE.newTextColumn("brewery_id");
        public static final Column<String> COLUMN_STYLE_ID = TABLE.newTextColumn("style_id");
        /**
         * Stored as decimal text, for example "12.5".
         */
        public static final Column<String> COLUMN_ORIGINAL_WORT = TABLE.newTextColumn("original_wort");
        /**
         * Stored as decimal text, for example "4.8".
         */
        public static final Column<String> COLUMN_ALCOHOL = TABLE.newTextColumn("alcohol");
        /**
         * International bitterness units are kept as a whole number, unlike the two decimal values
         * above, which are stored as text.
         */
        public static final Column<Integer> COLUMN_IBU = TABLE.newIntegerColumn("ibu");
        public static final Column<String> COLUMN_INGREDIENTS = TABLE.newTextColumn("ingredients");
        public static final Column<String> COLUMN_SPECIFICS = TABLE.newTextColumn("specifics");
        public static final Column<String> COLUMN_NOTES = TABLE.newTextColumn("notes");

        private BeerEntry() {
            throw new AssertionError();
        }

    }

    @Immutable
    public static final class TastingEntry {

        /**
         * Has to come before CONTENT_URI_SINGLE_COLUMN as well as the columns, because that URI is
         * derived from the content URI of this table while the class initialises.
         */
        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "tastings");
        /**
         * Queried with the simple name of one tastings column as the only projection element, it
         * gives the distinct non-null values of that column.
         */
        public static final Uri CONTENT_URI_SINGLE_COLUMN =
                Uri.withAppendedPath(TABLE.getContentUri(), "single_column");
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        public static final Column<String> COLUMN_DATE = TABLE.newTextColumn("date");
        public static final Column<String> COLUMN_LOCATION = TABLE.newTextColumn("location");
        /**
         * Text, matching the type of BeerEntry.COLUMN_ID.
         */
        public static final Column<String> COLUMN_BEER_ID = TABLE.newTextColumn("beer_id");
        /**
         * The colour is stored twice, as free text here and below, and as a whole-number EBC value
         * in colour_ebc.
         */
        public static final Column<String> COLUMN_BEER_COLOUR = TABLE.newTextColumn("beer_colour");
        public static final Column<String> COLUMN_BEER_COLOUR_DESCRIPTION =
                TABLE.newTextColumn("beer_colour_description");
        public static final Column<Integer> COLUMN_COLOUR_EBC = TABLE.newIntegerColumn("colour_ebc");
        public static final Column<String> COLUMN_CLARITY_DESCRIPTION =
                TABLE.newTextColumn("clarity_description");
        public static final Column<String> COLUMN_FOAM_COLOUR = TABLE.newTextColumn("foam_colour");
        public static final Column<String> COLUMN_FOAM_STRUCTURE =
                TABLE.newTextColumn("foam_structure");
        /**
         * Foam colour and structure are text, while stability is an integer.
         */
        public static final Column<Integer> COLUMN_FOAM_STABILITY =
                TABLE.newIntegerColumn("foam_stability");
        public static final Column<String> COLUMN_FRUIT_DESCRIPTION =
                TABLE.newTextColumn("fruit_description");
        /**
         * Each aroma group from fruit to biological is a pair: a free-text description column
         * followed by an integer rating column.
         */
        public static final Column<Integer> COLUMN_FRUIT_RATING = TABLE.newIntegerColumn("fruit_rating");
        public static final Column<String> COLUMN_FLOWER_DESCRIPTION =
                TABLE.newTextColumn("flower_description");
        public static final Column<Integer> COLUMN_FLOWER_RATING =
                TABLE.newIntegerColumn("flower_rating");
        public static final Column<String> COLUMN_VEGETAL_DESCRIPTION =
                TABLE.newTextColumn("vegetal_description");
        public static final Column<Integer> COLUMN_VEGETAL_RATING =
                TABLE.newIntegerColumn("vegetal_rating");
        public static final Column<String> COLUMN_SPICY_DESCRIPTION =
                TABLE.newTextColumn("spicy_description");
        public static final Column<Integer> COLUMN_SPICY_RATING = TABLE.newIntegerColumn("spicy_rating");
        public static final Column<String> COLUMN_WARMTH_MINTED_DESCRIPTION =
                TABLE.newTextColumn("warmth_minted_description");
        public static final Column<Integer> COLUMN_WARMTH_MINTED_RATING =
                TABLE.newIntegerColumn("warmth_minted_rating");
        public static final Column<String> COLUMN_BIOLOGICAL_DESCRIPTION =
                TABLE.newTextColumn("biological_description");
        public static final Column<Integer> COLUMN_BIOLOGICAL_RATING =
                TABLE.newIntegerColumn("biological_rating");
        /**
         * Named "bitterness_bitterness" in schema version 1.
         */
        public static final Column<Integer> COLUMN_BITTERNESS_RATING =
                TABLE.newIntegerColumn("bitterness_rating");
        /**
         * Bitterness, sweetness and acidity have rating columns only, with no description columns.
         */
        public static final Column<Integer> COLUMN_SWEETNESS_RATING =
                TABLE.newIntegerColumn("sweetness_rating");
        public static final Column<Integer> COLUMN_ACIDITY_RATING =
                TABLE.newIntegerColumn("acidity_rating");
        public static final Column<String> COLUMN_MOUTHFEEL_DESCRIPTION =
                TABLE.newTextColumn("mouthfeel_description");
        /**
         * The body is rated once here but described in two text columns, mouthfeel above and body
         * below.
         */
        public static final Column<Integer> COLUMN_FULL_BODIED_RATING =
                TABLE.newIntegerColumn("full_bodied_rating");
        public static final Column<String> COLUMN_BODY_DESCRIPTION =
                TABLE.newTextColumn("body_description");
        public static final Column<String> COLUMN_AFTERTASTE_DESCRIPTION =
                TABLE.newTextColumn("aftertaste_description");
        public static final Column<Integer> COLUMN_AFTERTASTE_RATING =
                TABLE.newIntegerColumn("aftertaste_rating");
        /**
         * Free text only, with no rating column.
         */
        public static final Column<String> COLUMN_FOOD_RECOMMENDATION =
                TABLE.newTextColumn("food_recommendation");
        public static final Column<String> COLUMN_TOTAL_IMPRESSION_DESCRIPTION =
                TABLE.newTextColumn("total_impression_description");
        /**
         * The total impression closes the table as another description and rating pair.
         */
        public static final Column<Integer> COLUMN_TOTAL_IMPRESSION_RATING =
                TABLE.newIntegerColumn("total_impression_rating");

        private TastingEntry() {
            throw new AssertionError();
        }

    }

    @Immutable
    public static final class BeerPhotoFileEntry {

        /**
         * Holds only ID, revision and name; which beer a photo file belongs to is stored in
         * BeerPhotoEntry.
         */
        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "beer_photo_files");
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        public static final Column<String> COLUMN_NAME = TABLE.newTextColumn("name");

        private BeerPhotoFileEntry() {
            throw new AssertionError();
        }

    }

    /**
     * A beer photo links a beer to a photo file.
     */
    @Immutable
    public static final class BeerPhotoEntry {

        public static final Table TABLE = Table.newInstance(BASE_CONTENT_URI, "beer_photos");
        public static final Column<String> COLUMN_ID = TABLE.newTextColumn("_id");
        public static final Column<Integer> COLUMN_REVISION = TABLE.newIntegerColumn("_revision");
        /**
         * Both link columns are text, matching the _id columns of beers and beer_photo_files.
         */
        public static final Column<String> COLUMN_BEER_ID = TABLE.newTextColumn("beer_id");
        public static final Column<String> COLUMN_PHOTO_FILE_ID = TABLE.newTextColumn("photo_file_id");

        private BeerPhotoEntry() {
            throw new AssertionError();
        }

    }

}
