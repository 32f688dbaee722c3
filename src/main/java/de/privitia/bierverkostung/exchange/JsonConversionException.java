/*
 * Unchecked exception that JsonConverter throws when a conversion fails in either direction,
 * usually wrapping the underlying cause.
 */
package de.privitia.bierverkostung.exchange;

public class JsonConversionException
        extends RuntimeException
{
    private static final long serialVersionUID = 2348891754922238804L;

    public
    JsonConversionException(final String message)
    {
        super(message);
    }

    public
    JsonConversionException(final Throwable cause)
    {
        super(cause);
    }

    public
    JsonConversionException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
