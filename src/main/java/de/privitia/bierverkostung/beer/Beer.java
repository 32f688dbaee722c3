package de.privitia.bierverkostung.beer;

import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

import java.util.Set;

/**
 * This interface models a beer.
 */
@AllNonnull
public interface Beer extends DataEntity, Jsonable {

    /**
     * Returns the beer name.
     *
     * @return the beer name, not {@code null}.
     */
    String getName();

    /**
     * Tries to return the brewery.
     *
     * @return the brewery that brews this beer.
     */
    Maybe<Brewery> getBrewery();

    /**
     * Tries to return the beer style.
     *
     * @return the beer style of this beer.
     */
    Maybe<BeerStyle> getStyle();

    /**
     * Tries to return the specifics of this beer.
     *
     * @return the specifics of this beer (like alcohol free, aged, healing
     * property, ...).
     */
    Maybe<String> getSpecifics();

    /**
     * Tries to return the original wort of this beer on the Plato scale with one
     * decimal place.
     *
     * @return the original wort of this beer.
     */
    Maybe<String> getOriginalWort();

    /**
     * Tries to return the alcohol percentage of this beer with one decimal
     * place.
     *
     * @return the alcohol percentage of this beer.
     */
    Maybe<String> getAlcohol();

    /**
     * Tries to return the IBU of this beer.
     *
     * @return the IBU of this beer.
     */
    Maybe<Integer> getIbu();

    /**
     * Tries to return the ingredients of this beer.
     *
     * @return the ingredients (e.g. malts, hops, etc.) of this beer.
     */
    Maybe<String> getIngredients();

    /**
     * Tries to return notes for this beer (nuance, taste, how to drink).
     *
     * @return the notes for this beer.
     */
    Maybe<String> getNotes();

    /**
     * Returns all photos of this beer.
     *
     * @return all photos of this beer, not {@code null}, possibly empty.
     */
    Set<Photo> getPhotos();

}
