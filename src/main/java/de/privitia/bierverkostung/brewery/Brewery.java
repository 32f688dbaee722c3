/*
 * Declares what a brewery carries: a required name plus an optional location and country, read
 * back as Maybe values, and it can be converted to JSON. Each setter returns a Brewery, and
 * callers use that return value in place of the receiver.
 */
package de.privitia.bierverkostung.brewery;

import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

import javax.annotation.Nullable;

/**
 * A brewery offers beer(s).
 */
@AllNonnull
public interface Brewery extends DataEntity, Jsonable
{

    Maybe<Country> getCountry();

    Maybe<String> getLocation();

    String getName();

    Brewery setCountry(@Nullable Country country);

    Brewery setLocation(@Nullable CharSequence location);

    Brewery setName(CharSequence breweryName);
}
