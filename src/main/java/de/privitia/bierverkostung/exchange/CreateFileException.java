/*
 * Unchecked exception offering message, cause and message-plus-cause constructors and no state of
 * its own, so no throws clause is needed.
 */
package de.privitia.bierverkostung.exchange;

public class CreateFileException extends RuntimeException {

    public CreateFileException(final String message) {
        super(message);
    }

    public CreateFileException(final Throwable cause) {
        super(cause);
    }

    public CreateFileException(final String message,
                               final Throwable cause) {

        super(message, cause);
    }

}
