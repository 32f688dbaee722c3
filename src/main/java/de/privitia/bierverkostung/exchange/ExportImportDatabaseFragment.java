/*
 * Screen with two buttons, one to back up the database and one to restore it. Each click opens a
 * FileChooserDialogue rooted at external storage: a directory chooser for export, or a chooser
 * limited to ".db" files for import. The chosen File starts a new DatabaseExporter or
 * DatabaseImporter built with the application context. Its finish listener hides the button and
 * its label and shows a coloured status text, so each view allows one run per operation.
 */
package de.privitia.bierverkostung.exchange;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.privitia.bierverkostung.R;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ExportImportDatabaseFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by the status listener to hide it; the listener only runs
     * after a click, so the field is set by then.
     */
    private Button exportButton = null;

    private Button importButton;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // Inflated without a parent ViewGroup; the fragment framework attaches the returned root.
        final View result = inflater.inflate(R.layout.fragment_export_import_database, null);
        this.initExportButton(result);
        this.initImportButton(result);

        return result;
    }

    private void initExportButton(final View fragmentView) {
        this.exportButton = fragmentView.findViewById(R.id.export_database_button);
        // A new chooser is created on every click, so it always starts at the external storage
        // root.
        this.exportButton.setOnClickListener(clickedView -> {
            final Context context = getContext();
            // The tasks get the application context, so they do not hold the fragment's activity
            // while running in the background.
            final Context appContext = context.getApplicationContext();
            final FileChooserDialogue fileChooser = FileChooserDialogue
                .forDirectory(context, Environment.getExternalStorageDirectory());

            fileChooser.setOnFileSelectedListener(selectedFile -> {
                // A fresh task is needed for each selection because an AsyncTask instance can be
                // executed only once.
                final DatabaseExporter exporter = DatabaseExporter.newInstance(appContext);
                exporter.setOnExportFinishedListener(
                    new ShowExportStatusListener(fragmentView));
                exporter.execute(selectedFile);
            });
            fileChooser.show();
        });
    }

    private void initImportButton(final View fragmentView) {
        this.importButton = fragmentView.findViewById(R.id.import_database_button);
        this.importButton.setOnClickListener(clickedView -> {
            final Context context = getContext();
            final Context appContext = context.getApplicationContext();
            // The extension is matched against lower-cased file names, so "Backup.DB" is listed as
            // well as "backup.db".
            final FileChooserDialogue fileChooser = FileChooserDialogue
                .forFile(context, Environment.getExternalStorageDirectory(),
                         AbstractDatabaseExchanger.DATABASE_FILE_EXTENSION);

            fileChooser.setOnFileSelectedListener(selectedFile -> {
                final DatabaseImporter importer = DatabaseImporter.newInstance(appContext);
                importer.setOnImportFinishedListener(new ShowImportStatusListener(fragmentView));
                // The selected file is passed as the single execute argument that the importer
                // reads.
                importer.execute(selectedFile);
            });
            fileChooser.show();
        });
    }

    /**
     * An inner class rather than a static one, so it can reach the fragment's exportButton field.
     * The view it receives is the inflated fragment root that holds the label, the button and the
     * status text.
     */
    @NotThreadSafe
    private final class ShowExportStatusListener implements
        DatabaseExporter.OnExportFinishedListener {

        private final View parentView;

        private ShowExportStatusListener(final View parent) {
            this.parentView = parent;
        }

        @Override
        public void onExportFinished(@Nullable final File possibleWrittenDbFile,
                                     @Nullable final ExportImportException possibleException) {

            this.parentView.findViewById(R.id.export_database_button_label).setVisibility(
                View.GONE);
            // Hiding the button after a result prevents another export from this view.
            ExportImportDatabaseFragment.this.exportButton.setVisibility(View.GONE);

            final TextView statusView =
                this.parentView.findViewById(R.id.export_database_status_text_view);
            statusView.setVisibility(View.VISIBLE);
            final String statusMessage;
            // A non-null file means success. Otherwise the exception's message is shown in red. The
            // view's context serves the strings, as the fragment may be detached by now.
            if (possibleWrittenDbFile != null) {
                final String writtenDbFilePath = possibleWrittenDbFile.getPath();
                statusView.setTextColor(Color.GREEN);
                statusMessage = statusView.getContext()
                    .getString(R.string.export_database_status_succeeded,
                               writtenDbFilePath);
            } else {
                statusMessage = statusView.getContext()
                    .getString(R.string.export_database_status_failed,
                               possibleException.getMessage());
                statusView.setTextColor(Color.RED);
            }
            statusView.setText(statusMessage);
        }
    }

    /**
     * Counterpart of the export listener for the import controls, working on the same fragment
     * root view.
     */
    @NotThreadSafe
    private final class ShowImportStatusListener implements
        DatabaseImporter.OnImportFinishedListener {

        private final View parentView;

        private ShowImportStatusListener(final View parent) {
            this.parentView = parent;
        }

        @Override
        public void onImportFinished(@Nullable final File possibleImportedDbFile,
                                     @Nullable final ExportImportException possibleException) {

            this.parentView.findViewById(R.id.import_database_button_label).setVisibility(View.GONE);
            // Once the import has reported, the import button stays hidden for this view.
            ExportImportDatabaseFragment.this.importButton.setVisibility(View.GONE);

            final TextView statusView =
                this.parentView.findViewById(R.id.import_database_status_text_view);
            statusView.setVisibility(View.VISIBLE);
            final String statusMessage;
            // A non-null file means success. Otherwise the exception's message is shown in red. The
            // view's context serves the strings, as the fragment may be detached by now.
            if (possibleImportedDbFile != null) {
                final String importedDbFilePath = possibleImportedDbFile.getPath();
                statusView.setTextColor(Color.GREEN);
                statusMessage = statusView.getContext()
                    .getString(R.string.import_database_status_succeeded,
                               importedDbFilePath);
            } else {
                statusMessage = statusView.getContext()
                    .getString(R.string.import_database_status_failed,
                               possibleException.getMessage());
                statusView.setTextColor(Color.RED);
            }
            statusView.setText(statusMessage);
        }
    }

}
