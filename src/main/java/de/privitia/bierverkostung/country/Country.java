package de.privitia.bierverkostung.country;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;

/**
 * Data entity that represents a country.
 */
@AllNonnull
public interface Country extends DataEntity, Jsonable
{

    /**
     * Asks for the name of this country.
     *
     * @return The country's name.
     */
    String getName();

    /**
     * Sets the name of this country.
     *
     * @param name Name to be set. Must not be empty or {@code null}.
     * @return Country instance with new name set.
     */
    Country setName(CharSequence name);
}
