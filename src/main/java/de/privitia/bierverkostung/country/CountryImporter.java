package de.privitia.bierverkostung.country;

import android.content.ContentResolver;

import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.java.util.AllNonnull;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Importer that inserts or updates a new country to or into the database.
 */
@AllNonnull
@NotThreadSafe
public final class CountryImporter extends DataEntityImporter<Country>
{

    private CountryImporter(final ContentResolver contentResolver)
    {
        super(contentResolver, CountryEntry.TABLE, CountryFactory::newCountry);
    }

    /**
     * Instantiates a new CountryImporter instance.
     *
     * @param contentResolver Access to the database itself.
     * @return New CountryImporter instance. Will never be {@code null}.
     */
    public static CountryImporter getInstance(
            final ContentResolver contentResolver)
    {
        return new CountryImporter(contentResolver);
    }

    /**
     * Only the name is matched. A stored country with the same name but another identifier is
     * therefore selected as well.
     */
    @Override
    protected Selection selectSameProperties(@Nonnull final Country toBeImported)
    {
        return Selection
                .where(CountryEntry.COLUMN_NAME).is(toBeImported.getName())
                .build();
    }
}
