/*
 * Copies the internal database into a user-chosen directory on a background thread and reports the
 * outcome on the UI thread. doInBackground checks the directory, builds a timestamped file name
 * and copies. Failures are stored in the exception field rather than thrown. onPostExecute passes
 * the written file and that exception to the listener, so whenever it runs exactly one of them is
 * non-null.
 */
package de.privitia.bierverkostung.exchange;

import android.content.Context;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.DateUtil;
import de.privitia.java.util.Conditions;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Exports a Bierverkostung database file from the application's internal database to
 * a specified directory.<br>
 * The target database file name has the format
 * {@code bierverkostung_backup_<long ISO date>.db}.<br>
 * No verification is done if the file is a valid SQLite database file.
 */
@NotThreadSafe
final class DatabaseExporter extends AbstractDatabaseExchanger {

    /**
     * Starts as a no-op and the setter ignores null, so onPostExecute can call it without a check.
     */
    private OnExportFinishedListener onExportFinishedListener = new OnExportFinishedListener() {

        @Override
        public void onExportFinished(@Nullable final File possibleWrittenDbFile,
                                     @Nullable final ExportImportException possibleException) {

            //Do nothing
        }
    };

    private File exportedDatabasePath;

    private ExportImportException exception;

    private DatabaseExporter(final Context applicationContext) {
        super(applicationContext);
        this.exportedDatabasePath = null;
        this.exception = null;
    }

    @Nonnull
    public static DatabaseExporter newInstance(@Nonnull final Context applicationContext) {
        return new DatabaseExporter(applicationContext);
    }

    /**
     * Must be set before onPostExecute runs on the UI thread; a null argument keeps the current
     * listener.
     */
    public void setOnExportFinishedListener(@Nullable final OnExportFinishedListener listener) {
        if (listener != null) {
            this.onExportFinishedListener = listener;
        }
    }

    @Override
    protected Void doInBackground(final File... destinationDirectory) {
        // Only the first File is used. A null or empty argument array throws, which ends the task
        // without onPostExecute, so the listener is never told.
        Conditions.isNotNull(destinationDirectory, "directory to save the database to");
        if (destinationDirectory.length == 0) {
            throw new IllegalArgumentException(
                "No directory to save the database to was specified!");
        }

        final File targetDir = destinationDirectory[0];
        // An unwritable directory yields a localised message naming its path, and no copy is
        // attempted.
        if (targetDir.canWrite()) {
            this.tryToExportDatabase(new File(targetDir, this.getTargetDatabaseName()));
        } else {
            final String errorMessage = this.getString(
                R.string.database_exporter_target_not_writable, targetDir.getPath());
            this.exception = new ExportImportException(errorMessage);
        }
        return null;
    }

    /**
     * The timestamp is DateUtil's long ISO form of the current time, so repeated exports get
     * different names whenever that string differs.
     */
    private String getTargetDatabaseName() {
        return DATABASE_NAME_PLAIN.concat("_backup_")
                                  .concat(DateUtil.getInstance(getApplicationContext())
                                                  .getLongIsoString(new Date(System.currentTimeMillis())))
                                  .concat(DATABASE_FILE_EXTENSION);
    }

    private void tryToExportDatabase(final File targetFile) {
        try {
            this.exportDatabase(targetFile);
        } catch (final IOException e) {
            // The IOException from the copy is kept with its message so the listener can show it.
            this.exception = new ExportImportException(e.getMessage(), e);
        }
    }

    private void exportDatabase(final File targetFile) throws IOException {
        transferSourceToTarget(this.getInternalDatabasePath(), targetFile);
        // Set only after the copy returned without an exception, which is what makes a non-null
        // path mean success.
        this.exportedDatabasePath = targetFile;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);
        this.onExportFinishedListener.onExportFinished(this.exportedDatabasePath, this.exception);
    }

    interface OnExportFinishedListener {

        void onExportFinished(@Nullable File possibleWrittenDbFile,
                              @Nullable ExportImportException possibleException);

    }

}
