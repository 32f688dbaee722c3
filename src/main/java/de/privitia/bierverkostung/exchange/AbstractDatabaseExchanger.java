/*
 * Base for background tasks that copy the app's single internal database file to or from a File
 * passed to AsyncTask.execute, with no progress or result values. It holds the application
 * context, resolves the internal database path from it, loads localised messages, and hands the
 * byte copy to FileCopier in overwrite mode, so an existing target is replaced.
 */
package de.privitia.bierverkostung.exchange;

import android.content.Context;
import android.os.AsyncTask;

import de.privitia.java.util.Conditions;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
abstract class AbstractDatabaseExchanger extends AsyncTask<File, Void, Void> {

    protected static final String DATABASE_NAME_PLAIN = "bierverkostung";

    static final String DATABASE_FILE_EXTENSION = ".db";

    private static final String DATABASE_NAME_FULL =
        DATABASE_NAME_PLAIN + DATABASE_FILE_EXTENSION;

    private final Context applicationContext;

    /**
     * Rejects a null context at construction, so every later getter can use it without a check.
     */
    protected AbstractDatabaseExchanger(@Nonnull final Context applicationContext) {
        super();

        Conditions.isNotNull(applicationContext, "application context");
        this.applicationContext = applicationContext;
    }

    protected final File getInternalDatabasePath() {
        return this.applicationContext.getDatabasePath(DATABASE_NAME_FULL);
    }

    protected final String getString(final int resourceId,
                                     final Object... formatArguments) {
        return this.applicationContext.getString(resourceId, formatArguments);
    }

    @Nonnull
    protected final Context getApplicationContext() {
        return this.applicationContext;
    }

    protected static int transferSourceToTarget(final File source, final File target)
        throws IOException {

        return FileCopier.getInstance(source, target, FileCopier.Mode.OVERWRITE).run();
    }

}
