package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.AllNonnull;

import org.json.JSONObject;

/**
 * Interface for entitys that can be converted to JSON.
 */
@AllNonnull
public interface Jsonable
{
    /**
     * Converts me to a JSON object.
     *
     * @return The JSON object.
     */
    JSONObject toJson();
}
