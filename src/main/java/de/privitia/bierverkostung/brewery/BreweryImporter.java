/*
 * Imports breweries through the shared DataEntityImporter flow on the brewery table, building
 * entities with BreweryFactory. Before a brewery is handled, its country is imported or matched
 * through a country importer. A brewery counts as already stored when a row matches its name, plus
 * its location and country where these are set.
 */
package de.privitia.bierverkostung.brewery;

import android.content.ContentResolver;

import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.CountryImporter;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@AllNonnull
@NotThreadSafe
public final class BreweryImporter extends DataEntityImporter<Brewery>
{
    private final DataEntityImporter<Country> countryImporter;

    private BreweryImporter(final ContentResolver contentResolver,
        final DataEntityImporter<Country> countryImporter)
    {
        super(contentResolver, BreweryEntry.TABLE, BreweryFactory::newBrewery);

        this.countryImporter = Conditions.isNotNull(countryImporter, "country importer");
    }

    public static BreweryImporter getInstance(final ContentResolver contentResolver)
    {
        // Each call builds a new importer with its own country importer, both on the same content
        // resolver.
        return new BreweryImporter(contentResolver, CountryImporter.getInstance(contentResolver));
    }

    @Override
    protected Brewery importSubEntities(@Nonnull final Brewery brewery)
    {
        // The imported or existing country replaces the brewery's own, so the brewery points to
        // the stored country. A brewery without a country is returned unchanged.
        final Maybe<Country> country = brewery.getCountry() //
            .map(countryImporter::importOrGetExisting);

        return country //
            .map(brewery::setCountry) //
            .orElse(brewery);
    }

    @Override
    protected Selection selectSameProperties(@Nonnull final Brewery brewery)
    {
        final Selection.AppendWhereStep appendWhereStep = Selection
            .where(BreweryEntry.COLUMN_NAME).is(brewery.getName());

        // Location and country only narrow the match when they are present. For example, a brewery
        // with a name but no location matches any stored row with that name, whatever its
        // location.
        brewery.getLocation() //
            .ifPresent(theLocation -> appendWhereStep //
                .andWhere(BreweryEntry.COLUMN_LOCATION).is(theLocation));

        brewery.getCountry() //
            .map(DataEntity::getId) //
            .ifPresent(countryId -> appendWhereStep //
                .andWhere(BreweryEntry.COLUMN_COUNTRY_ID).is(countryId));

        return appendWhereStep.build();
    }
}
