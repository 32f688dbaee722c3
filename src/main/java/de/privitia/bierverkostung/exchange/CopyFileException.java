/*
 * Unchecked exception with message, cause and message-plus-cause constructors; it adds no fields,
 * so callers need not declare or catch it.
 */
package de.privitia.bierverkostung.exchange;

public class CopyFileException extends RuntimeException {

    private static final long serialVersionUID = 6818200780157638328L;

    public CopyFileException(final String message) {
        super(message);
    }

    public CopyFileException(final Throwable cause) {
        super(cause);
    }

    public CopyFileException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
