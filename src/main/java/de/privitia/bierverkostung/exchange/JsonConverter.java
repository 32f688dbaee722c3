/*
 * Template for converting entities of one type to and from org.json objects. Subclasses supply the
 * two field mappings, and the public methods run them. Any exception is turned into
 * JsonConversionException, whose message carries the entity or the JSON text. Instances hold no
 * state.
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.java.util.AllNonnull;

import java.text.MessageFormat;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

import static de.privitia.java.util.Conditions.isNotNull;

@Immutable
@AllNonnull
public abstract class JsonConverter<T>
{
    protected
    JsonConverter()
    {
    }

    public JSONObject
    toJson(final T entity)
    {
        // Only this direction checks its argument; fromJson hands its object to the subclass
        // unchecked.
        isNotNull(entity, "entity to be converted");

        final JSONObject jsonObject = new JSONObject();
        tryToPutAllValuesTo(jsonObject, entity);

        return jsonObject;
    }

    private void
    tryToPutAllValuesTo(final JSONObject jsonObject, final T entity)
    {
        try
        {
            putAllValuesTo(jsonObject, entity);
        }
        catch (final Exception e)
        {
            // Catching Exception also wraps runtime errors from subclasses, including a
            // JsonConversionException they throw themselves, which then becomes the cause. The
            // message relies on the entity's toString.
            throw new JsonConversionException(
                    MessageFormat.format("Failed to convert <{0}> to a JSON object!", entity),
                    e);
        }
    }

    /**
     * Adds the entity's fields to the fresh, empty object; toJson wraps a JSONException or any
     * other exception thrown here.
     */
    protected abstract void
    putAllValuesTo(final JSONObject jsonObject, final T entity)
            throws JSONException;

    public T
    fromJson(final JSONObject jsonObject)
    {
        return tryToCreateEntityInstanceFromJson(jsonObject);
    }

    private T
    tryToCreateEntityInstanceFromJson(final JSONObject jsonObject)
    {
        try
        {
            return createEntityInstanceFromJson(jsonObject);
        }
        catch (final Exception e)
        {
            throw new JsonConversionException(
                    MessageFormat
                            .format("Failed to convert <{0}> to an entity instance!", jsonObject),
                    e);
        }
    }

    /**
     * Builds a new entity from the object's fields; fromJson wraps any failure, with the JSON text
     * in the message.
     */
    protected abstract T
    createEntityInstanceFromJson(final JSONObject jsonObject)
            throws JSONException;
}
