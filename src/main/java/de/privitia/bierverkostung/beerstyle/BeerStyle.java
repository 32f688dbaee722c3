package de.privitia.bierverkostung.beerstyle;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;

/**
 * A beerstyle like "stout", "pilsner" or "weizen".
 *
 */
@AllNonnull
public interface BeerStyle extends DataEntity, Jsonable {

    /**
     * Gets the name of the beerstyle.
     *
     * @return The name of the beerstyle.
     * @see #setName(CharSequence)
     */
    String getName();

    /**
     * Sets the name of the beerstyle.
     *
     * @param name
     *         The new name.
     * @return {@link BeerStyle} instance with the new name.
     * @see #getName()
     */
    BeerStyle setName(CharSequence name);
}
