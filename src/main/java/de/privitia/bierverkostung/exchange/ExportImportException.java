/*
 * Unchecked exception whose message is shown to the user when a database export or import fails;
 * the message and the cause may both be null.
 */
package de.privitia.bierverkostung.exchange;

import javax.annotation.Nullable;

public class ExportImportException extends RuntimeException {

    private static final long serialVersionUID = -649416386649394700L;

    public ExportImportException() {
        super();
    }

    public ExportImportException(@Nullable final String message) {
        super(message);
    }

    public ExportImportException(@Nullable final String message,
                                 @Nullable final Throwable cause) {

        super(message, cause);
    }

}
