/*
 * Dialog that lets the user browse the file system from a start directory and pick a directory or
 * a file. A ListView inside an AlertDialog shows ".." when a parent exists, then matching
 * subdirectories, then matching files, each group sorted. Refresher rebuilds that list and the
 * title whenever the shown path changes. Tapping a directory opens it, and tapping any other entry
 * reports it to the listener and closes the dialog. The directory variant adds a Select button;
 * build with forDirectory or forFile, set a listener, then call show.
 */
package de.privitia.bierverkostung.exchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.privitia.bierverkostung.R;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.Conditions;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class FileChooserDialogue {

    /**
     * List entry that stands for the parent of currentPath; it is only added when that parent
     * exists.
     */
    private static final String PARENT_DIRECTORY = "..";

    private final AlertDialog dialogue;

    private final ListView listView;

    private final Context context;
    /**
     * Never null: it starts as a no-op, and the setter replaces null with another no-op.
     */
    private OnFileSelectedListener onFileSelectedListener;
    /**
     * Directory whose contents the list shows; names tapped in the list are resolved against it.
     */
    private File currentPath;
    /**
     * Last tapped entry. In directory mode every tapped directory becomes both this field and
     * currentPath, so Select reports the directory being shown.
     */
    private File selectedFile;

    private FileChooserDialogue(final Context callingContext,
                                final File initialPath,
                                final FileFilter dirFilter,
                                final FileFilter fileFilter) {

        this.context = callingContext;

        this.listView = new ListView(this.context);

        this.dialogue = this.initDialogue(initialPath, this.listView);
        // Refresher is built after the dialog exists, since each refresh sets the dialog title.
        final Refresher refresher = new Refresher(dirFilter, fileFilter);
        this.initListView(refresher);
        this.onFileSelectedListener = selectedFile -> {
            //Do nothing
        };

        // The first refresh fills the list and sets currentPath, which the click handler needs
        // before any tap.
        this.currentPath = refresher.refresh(initialPath);
        this.selectedFile = null;
    }

    private AlertDialog initDialogue(final File initialPath, final View content) {
        return new AlertDialog.Builder(this.context)
            .setTitle(initialPath.getPath())
            .setNegativeButton(this.context.getString(R.string.file_chooser_cancel_button_text),
                               (dialog, which) -> dialog.dismiss())
            .setView(content)
            .create();
    }

    private void initListView(final Refresher refresher) {
        // Example: with currentPath /sdcard, tapping "Download" makes /sdcard/Download the
        // selection; because it is a directory, the list reloads for it and the dialog stays open.
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            this.selectedFile =
                this.getSelectedFile((String) this.listView.getItemAtPosition(position));
            if (this.selectedFile.isDirectory()) {
                this.currentPath = refresher.refresh(this.selectedFile);
            } else {
                this.onFileSelectedListener.onFileSelected(this.selectedFile);
                this.dialogue.dismiss();
            }
        });
    }

    /**
     * ".." resolves to the parent of the current path, which is non-null because that entry is
     * listed only when a parent exists; any other name is taken as a child of the current path.
     */
    private File getSelectedFile(final String selectedFileName) {
        return PARENT_DIRECTORY.equals(selectedFileName)
            ? this.currentPath.getParentFile()
            : new File(this.currentPath, selectedFileName);
    }

    @Nonnull
    public static FileChooserDialogue forDirectory(@Nonnull final Context context,
                                                   @Nonnull final File selectedDirectory) {

        validateArguments(context, selectedDirectory);

        // Only writable directories are offered. The second filter passes only entries that are
        // neither directories nor regular files, so ordinary files are not listed.
        final FileFilter directoriesFileFilter = file -> file.isDirectory() && file.canWrite();
        final FileFilter filesFileFilter = file -> !file.isDirectory() && !file.isFile();

        final FileChooserDialogue result =
            new FileChooserDialogue(context, selectedDirectory,
                                    directoriesFileFilter, filesFileFilter);
        // Preset so that pressing Select before any tap reports the start directory.
        result.selectedFile = selectedDirectory;

        final String selectButtonText = context.getString(R.string.file_chooser_select_button_text);
        // The positive button exists only in directory mode; it reports selectedFile and closes
        // the dialog.
        result.dialogue.setButton(DialogInterface.BUTTON_POSITIVE, selectButtonText,
                                  (dialog, which) -> {

                          result.onFileSelectedListener.onFileSelected(result.selectedFile);
                          dialog.dismiss();
                      });

        return result;
    }

    private static void validateArguments(final Context context, final File initialPath) {
        Conditions.isNotNull(context, "context");

        Conditions.isNotNull(initialPath, "start directory");
        // Rejects a start path that is not an existing directory with an IllegalArgumentException
        // that names it.
        if (!initialPath.isDirectory()) {
            throw new IllegalArgumentException(MessageFormat
                                                   .format("<{0}> is not a directory!",
                                                           initialPath));
        }
        if (!initialPath.exists()) {
            throw new IllegalArgumentException(MessageFormat
                                                   .format("<{0}> does not exist!",
                                                           initialPath));
        }
    }

    @Nonnull
    public static FileChooserDialogue forFile(@Nonnull final Context context,
                                              @Nonnull final File sourceRootDirectory,
                                              @Nullable final CharSequence lowerCasedFileExtension) {

        validateArguments(context, sourceRootDirectory);

        final FileFilter directoriesFilter = candidate -> candidate.isDirectory() &&
                                                          candidate.canRead();
        // A null extension accepts every readable file. Otherwise the name is lower-cased with the
        // English locale before the suffix test, so an extension containing upper-case letters
        // never matches.
        final FileFilter filesFilter = candidate -> candidate.isFile() &&
                                                    candidate.canRead() &&
                                                    (lowerCasedFileExtension == null ||
                                                     candidate.getName()
                                                              .toLowerCase(Locale.ENGLISH)
                                                              .endsWith(lowerCasedFileExtension
                                                                            .toString()));

        return new FileChooserDialogue(context, sourceRootDirectory, directoriesFilter, filesFilter);
    }

    public void show() {
        this.dialogue.show();
    }

    public FileChooserDialogue setOnFileSelectedListener(
        @Nullable final Acceptor<File> listener) {

        if (listener != null) {
            // Adapts the Acceptor through a method reference. A null listener installs a no-op,
            // and returning this allows chaining before show.
            this.onFileSelectedListener = listener::accept;
        } else {
            //noinspection AnonymousInnerClassMayBeStatic
            this.onFileSelectedListener = new OnFileSelectedListener() {

                @Override
                public void onFileSelected(final File selectedFile) {
                    //Do nothing
                }
            };
        }
        return this;
    }

    @NotThreadSafe
    private final class Refresher {

        private final FileFilter directoriesFileFilter;
        private final FileFilter filesFileFilter;

        private Refresher(final FileFilter directoriesFilter,
                          final FileFilter filesFilter) {

            this.directoriesFileFilter = directoriesFilter;
            this.filesFileFilter = filesFilter;
        }

        @Nonnull
        private File refresh(final File newCurrentPath) {
            FileChooserDialogue.this.dialogue.setTitle(newCurrentPath.getPath());

            final List<String> directoryNames =
                this.getSortedNamesOrEmpty(newCurrentPath, this.directoriesFileFilter);
            final List<String> fileNames =
                this.getSortedNamesOrEmpty(newCurrentPath, this.filesFileFilter);
            // The capacity includes one extra slot for the optional ".." entry.
            final List<String> selectableFileNames =
                new ArrayList<>(1 + directoryNames.size() + fileNames.size());

            // A root such as / has no parent, so no ".." entry appears there.
            if (newCurrentPath.getParentFile() != null) {
                selectableFileNames.add(PARENT_DIRECTORY);
            }
            selectableFileNames.addAll(directoryNames);
            selectableFileNames.addAll(fileNames);

            FileChooserDialogue.this.listView.setAdapter(this.createAdapter(selectableFileNames));

            return newCurrentPath;
        }

        private List<String> getSortedNamesOrEmpty(final File basePath,
                                                   final FileFilter fileFilter) {

            // listFiles returns null when the path is not a readable directory or an I/O error
            // occurs, and that case yields an empty list. Sorting File objects compares their
            // paths, which within one directory orders them by name.
            File[] selectableFiles = basePath.listFiles(fileFilter);
            if (selectableFiles != null) {
                Arrays.sort(selectableFiles);
            } else {
                selectableFiles = new File[0];
            }
            final List<String> result = new ArrayList<>(selectableFiles.length);
            for (final File selectableFile : selectableFiles) {
                result.add(selectableFile.getName());
            }
            return result;
        }

        private ArrayAdapter<String> createAdapter(final List<String> data) {
            return new ArrayAdapter<>(FileChooserDialogue.this.context,
                                      android.R.layout.simple_list_item_1, data);
        }

    }

    public interface OnFileSelectedListener {

        void onFileSelected(@Nonnull File selectedFile);

    }
}
