package de.privitia.bierverkostung.tasting;

import android.content.ContentResolver;
import android.content.ContentValues;

import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.beer.BeerImporter;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.java.util.AllNonnull;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Imports a tasting along with its beer (and the beer's brewery, style and photos).
 */
@AllNonnull
@NotThreadSafe
final class TastingImporter extends DataEntityImporter<Tasting> {

    private final DataEntityImporter<Beer> beerImporter;

    private TastingImporter(final ContentResolver resolver,
                            final DataEntityImporter<Beer> beerImporter) {
        super(resolver, TastingEntry.TABLE, TastingFactory::newTastingFromCursor);
        this.beerImporter = beerImporter;
    }

    public static TastingImporter getInstance(final ContentResolver resolver) {
        return new TastingImporter(resolver, BeerImporter.getInstance(resolver));
    }

    /**
     * The beer is swapped for its imported or already stored counterpart, so the tasting refers
     * to a stored beer ID.
     */
    @Override
    protected Tasting importSubEntities(@Nonnull final Tasting toImport) {
        return TastingBuilder.newInstance(toImport, beerImporter.importOrGetExisting(toImport.getBeer()))
                             .build();
    }

    /**
     * A stored tasting is the same if all its stored values equal the present values of the given
     * one (its beer included); ID and revision take no part. An absent value adds no condition.
     */
    @Override
    protected Selection selectSameProperties(@Nonnull final Tasting tasting) {
        final Selection.AppendWhereStep where = Selection.where(TastingEntry.COLUMN_DATE)
                                                         .is(tasting.getDate());
        final ContentValues values = tasting.asContentValues();
        values.remove(TastingEntry.COLUMN_ID.toString());
        values.remove(TastingEntry.COLUMN_REVISION.toString());
        values.remove(TastingEntry.COLUMN_DATE.toString());
        for (final Map.Entry<String, Object> value : values.valueSet()) {
            if (null != value.getValue()) {
                where.andWhere(TastingEntry.TABLE.getColumnOrThrow(value.getKey()))
                     .is(value.getValue());
            }
        }
        return where.build();
    }
}
