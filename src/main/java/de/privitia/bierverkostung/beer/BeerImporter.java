/*
 * Imports a beer, together with the entities it refers to, through the DataEntityImporter hooks.
 * importSubEntities swaps the beer's style and brewery for the stored versions from their own
 * importers. It also sets the beer's photos aside in externalBeerPhotos.
 * modifyImportedEntityBeforeCaching later imports those photos against the beer's ID, so for one
 * beer it must run after importSubEntities. selectSameProperties builds the query that finds an
 * already stored beer with matching values. The photo field carries state between hooks, so an
 * instance must handle one beer at a time.
 */
package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;

import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.beerstyle.BeerStyleImporter;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.brewery.BreweryImporter;
import de.privitia.bierverkostung.data.BierverkostungContract;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.exchange.DataEntityImporter;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@AllNonnull
@NotThreadSafe
public final class BeerImporter extends DataEntityImporter<Beer>
{
    private final DataEntityImporter<Brewery> breweryImporter;

    private final DataEntityImporter<BeerStyle> beerStyleImporter;

    private final DataEntityImporter<Photo> beerPhotoImporter;

    /**
     * Photos of the beer being imported, held between importSubEntities and importExternalPhotos;
     * empty at all other times.
     */
    private Collection<Photo> externalBeerPhotos;

    private BeerImporter(
            final ContentResolver pResolver,
            final DataEntityImporter<Brewery> pBreweryImporter,
            final DataEntityImporter<BeerStyle> pBeerStyleImporter,
            final DataEntityImporter<Photo> pBeerPhotoImporter)
    {
        // Stored beers are read back without photos; the imported photo set is attached in
        // modifyImportedEntityBeforeCaching instead.
        super(pResolver,
                BierverkostungContract.BeerEntry.TABLE,
                BeerFactory::newBeerFromCursorWithoutPhotos);

        this.breweryImporter = Conditions
                .isNotNull(pBreweryImporter, "brewery importer");

        this.beerStyleImporter = Conditions
                .isNotNull(pBeerStyleImporter, "beer style importer");

        this.beerPhotoImporter = Conditions
                .isNotNull(pBeerPhotoImporter, "beer photo importer");

        // Starting empty means importExternalPhotos returns an empty set if no beer's photos were
        // stashed first.
        this.externalBeerPhotos = Collections.emptySet();
    }

    /**
     * Every call builds a new importer with new brewery, style and photo importers that share the
     * given resolver.
     */
    public static BeerImporter getInstance(
            final ContentResolver pResolver)
    {
        return new BeerImporter(
                pResolver,
                BreweryImporter.getInstance(pResolver),
                BeerStyleImporter.getInstance(pResolver),
                BeerPhotoImporter.getInstance(pResolver));
    }

    @Override
    protected Beer importSubEntities(
            @Nonnull final Beer pToImport)
    {
        // The photos are kept aside here because importExternalPhotos re-points each one to the
        // imported beer's ID before importing it.
        this.externalBeerPhotos = pToImport.getPhotos();

        // Present style and brewery are replaced by what importOrGetExisting returns, so the beer
        // refers to stored entities; absent ones are passed on as null.
        return BeerBuilder.newInstance(pToImport)
                .style(pToImport.getStyle()
                        .map(this.beerStyleImporter::importOrGetExisting)
                        .orElse(null))
                .brewery(pToImport.getBrewery()
                        .map(this.breweryImporter::importOrGetExisting)
                        .orElse(null))
                .build();
    }

    @Override
    protected Selection selectSameProperties(@Nonnull final Beer pBeer)
    {
        // Name is always a condition; each property below adds an AND condition only when present.
        // For a beer with only a name and IBU 40, the query is name = that name AND IBU = 40.
        // Absent properties are left unconstrained, so stored beers with any value there still
        // match.
        final Selection.AppendWhereStep where = Selection.where(
                BierverkostungContract.BeerEntry.COLUMN_NAME)
                .is(pBeer.getName());

        // Brewery and style are matched by ID, not by their contents.
        pBeer.getBrewery()
                .map(DataEntity::getId)
                .ifPresent(breweryId -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_BREWERY_ID)
                        .is(breweryId));

        pBeer.getStyle()
                .map(DataEntity::getId)
                .ifPresent(beerStyleId -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_STYLE_ID)
                        .is(beerStyleId));

        pBeer.getAlcohol()
                .ifPresent(alcohol -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_ALCOHOL)
                        .is(alcohol));

        pBeer.getIbu()
                .ifPresent(ibu -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_IBU)
                        .is(ibu));

        pBeer.getIngredients()
                .ifPresent(ingredients -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_INGREDIENTS)
                        .is(ingredients));

        pBeer.getOriginalWort()
                .ifPresent(originalWort -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_ORIGINAL_WORT)
                        .is(originalWort));

        pBeer.getSpecifics()
                .ifPresent(specifics -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_SPECIFICS)
                        .is(specifics));

        pBeer.getNotes()
                .ifPresent(notes -> where
                        .andWhere(BierverkostungContract.BeerEntry.COLUMN_NOTES)
                        .is(notes));

        return where.build();
    }

    @Override
    protected Beer modifyImportedEntityBeforeCaching(
            @Nonnull final Beer pToImport)
    {
        // Replaces the beer's photos with the imported ones, each pointing at pToImport's ID.
        return BeerBuilder.newInstance(pToImport)
                .photos(importExternalPhotos(pToImport.getId()))
                .build();
    }

    /**
     * Each stashed photo gets pBeerId as its reference ID and is then imported or matched to a
     * stored photo. The set drops results that are equal. The field is cleared afterwards, so a
     * second call without new photos returns an empty set.
     */
    private Set<Photo> importExternalPhotos(final UUID pBeerId)
    {
        final Set<Photo> importedPhotos = new HashSet<>(
                this.externalBeerPhotos.size());

        for (final Photo beerPhoto : this.externalBeerPhotos)
        {
            importedPhotos.add(this.beerPhotoImporter.importOrGetExisting(
                    beerPhoto.setReferenceId(pBeerId)));
        }

        this.externalBeerPhotos = Collections.emptySet();

        return importedPhotos;
    }
}
