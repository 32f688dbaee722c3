/*
 * Replaces the internal database with a copy of a user-chosen file on a background thread and
 * reports the outcome on the UI thread. doInBackground validates the source, copies it over the
 * internal database file, and records either the source file or an ExportImportException.
 * onPostExecute hands both to the listener, where a non-null file means the copy finished.
 */
package de.privitia.bierverkostung.exchange;

import android.content.Context;

import de.privitia.bierverkostung.R;
import de.privitia.java.util.Conditions;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Imports a Bierverkostung database file from a specified file to
 * the application's internal database.<br>
 * No verification is done if the file is a valid SQLite database file.
 */
@NotThreadSafe
final class DatabaseImporter extends AbstractDatabaseExchanger {

    private File importedDatabaseFile;

    /**
     * No-op default; the setter ignores null, so this field is never null when onPostExecute calls
     * it.
     */
    private OnImportFinishedListener onImportFinishedListener = new OnImportFinishedListener() {

        @Override
        public void onImportFinished(@Nullable final File possibleImportedDbFile,
                                     @Nullable final ExportImportException possibleException) {

            //Do nothing
        }
    };

    private ExportImportException exception;

    private DatabaseImporter(final Context applicationContext) {
        super(applicationContext);
        this.importedDatabaseFile = null;
        this.exception = null;
    }

    @Nonnull
    public static DatabaseImporter newInstance(@Nonnull final Context applicationContext) {
        return new DatabaseImporter(applicationContext);
    }

    public void setOnImportFinishedListener(@Nullable final OnImportFinishedListener listener) {
        if (listener != null) {
            this.onImportFinishedListener = listener;
        }
    }

    @Override
    protected Void doInBackground(final File... importFiles) {
        // Only the first File is used. A null or empty array throws from doInBackground, so
        // onPostExecute and the listener are skipped.
        Conditions.isNotNull(importFiles, "source database file to read from");
        if (importFiles.length == 0) {
            throw new IllegalArgumentException(
                "No source file to read the database from was specified!");
        }

        final File sourceFile = importFiles[0];
        // The checks run in this order, so a missing path or a directory reports "not a file"
        // before readability is considered. Each failure carries a localised message with the
        // path.
        if (!sourceFile.isFile()) {
            final String errorMessage = this.getString(
                R.string.database_importer_source_not_a_file, sourceFile.getPath());
            this.exception = new ExportImportException(errorMessage);
        } else if (!sourceFile.canRead()) {
            final String errorMessage = this.getString(
                R.string.database_importer_source_not_readable, sourceFile.getPath());
            this.exception = new ExportImportException(errorMessage);
        } else {
            this.tryToImportDatabase(sourceFile);
        }
        return null;
    }

    private void tryToImportDatabase(final File sourceFile) {
        try {
            this.importDatabase(sourceFile);
        } catch (final IOException e) {
            // The copy's IOException becomes the reported exception, keeping its message for
            // display.
            this.exception = new ExportImportException(e.getMessage(), e);
        }

    }

    private void importDatabase(final File sourceFile) throws IOException {
        transferSourceToTarget(sourceFile, this.getInternalDatabasePath());
        // Records the source, not the internal path, and only after the copy returned, so a
        // non-null value means success.
        this.importedDatabaseFile = sourceFile;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);
        this.onImportFinishedListener.onImportFinished(this.importedDatabaseFile, this.exception);
    }

    interface OnImportFinishedListener {

        void onImportFinished(@Nullable File possibleImportedDbFile,
                              @Nullable ExportImportException possibleException);

    }

}
