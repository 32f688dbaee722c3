/*
 * Imports beer styles by configuring the generic DataEntityImporter with the beer-style table and
 * a JSON-to-BeerStyle factory. Its one added rule says how to find an existing row with the same
 * properties.
 */
package de.privitia.bierverkostung.beerstyle;

import android.content.ContentResolver;

import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Imports {@link BeerStyle business objects} to the database
 *
 */
@AllNonnull
@NotThreadSafe
public final class BeerStyleImporter
    extends DataEntityImporter<BeerStyle>
{

    private BeerStyleImporter(ContentResolver contentResolver)
    {
        super(contentResolver, BierverkostungContract.BeerStyleEntry.TABLE, BeerStyleFactory::newBeerStyle);
    }

    public static BeerStyleImporter getInstance(ContentResolver contentResolver)
    {
        return new BeerStyleImporter(contentResolver);
    }

    @Override
    protected Selection selectSameProperties(@Nonnull BeerStyle beerStyle)
    {
        // Two styles count as the same when the name column equals this style's name; ID and
        // revision play no part in this selection.
        return Selection.where(BierverkostungContract.BeerStyleEntry.COLUMN_NAME).is(beerStyle.getName()).build();
    }
}
