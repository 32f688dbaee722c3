/*
 * Tests ExportImportDatabaseFragment, hosted in a plain FragmentActivity. Export should write a
 * byte-for-byte copy of the database file, with a dated name, into the directory chosen in the
 * FileChooserDialogue. Import should restore the data from a chosen file. Each task reports
 * success or failure in its status text view. The task work runs on the calling thread, but the
 * results are posted to the paused main looper, so statusOf idles the looper until the status view
 * becomes visible. The choose helper picks an entry by its name in the dialogue's list.
 */
package de.privitia.bierverkostung.exchange;

import static de.privitia.bierverkostung.common.UiTestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.DateUtil;
import de.privitia.bierverkostung.common.UiTestHelper;
import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.CountryFactory;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Hosts the fragment in a plain activity and drives FileChooserDialogue through its dialogue;
 * the database tasks run on the calling thread, and the status view shows when they are done.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportDatabaseFragmentTest {

    /**
     * The rule makes the export and import tasks finish their work inside the click that starts
     * them.
     */
    @Rule
    public final TestRule inlineAsyncTasks = UiTestHelper.inlineAsyncTasks();

    private final File storage = Environment.getExternalStorageDirectory();

    private FragmentActivity activity;

    private ContentResolver resolver;

    private Country germany;

    /**
     * commitNow adds the fragment at once, so its buttons can be found right away. The inserted
     * country is the one row that the import test later counts.
     */
    @Before
    public void hostFragmentWithOneCountry() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ExportImportDatabaseFragment()).commitNow();
        resolver = activity.getContentResolver();
        germany = CountryFactory.newCountry("Germany");
        resolver.insert(germany.getContentUri(), germany.asContentValues());
    }

    @Test
    public void exportWritesBackupIntoChosenDirectory() throws Exception {
        final File dir = new File(storage, "backups");
        // mkdir must succeed, so the directory is new and empty, and the one file found afterwards
        // is the export.
        assertTrue(dir.mkdir());
        activity.findViewById(R.id.export_database_button).performClick();
        // For a directory, clicking the entry picks it, and the positive button starts the export.
        choose(latestDialogue(), "backups").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The status is read first, because it shows only once the export result has come through
        // the main looper.
        final String status = statusOf(R.id.export_database_status_text_view);

        final File[] written = dir.listFiles();
        assertEquals(1, written.length);
        final String name = written[0].getName();
        assertTrue(name, name.startsWith("bierverkostung_backup_") && name.endsWith(".db"));
        // The name minus its 22-character prefix and its ".db" ending must parse as an ISO date; a
        // null result would fail the test.
        assertNotNull(name, DateUtil.getInstance(activity).tryToParseIsoDate(
                name.substring("bierverkostung_backup_".length(), name.length() - 3)));
        // The backup must equal the live database file byte for byte.
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("bierverkostung.db").toPath()),
                Files.readAllBytes(written[0].toPath()));
        assertEquals(activity.getString(R.string.export_database_status_succeeded,
                written[0].getPath()), status);
    }

    @Test
    public void importRestoresDataFromBackupFile() throws Exception {
        final File backup = new File(storage, "backup.db");
        // The backup is copied while Germany is still stored, so the import must bring that row
        // back.
        Files.copy(activity.getDatabasePath("bierverkostung.db").toPath(), backup.toPath());
        resolver.delete(germany.getContentUri(), null, null);
        assertEquals(0, countCountries());

        activity.findViewById(R.id.import_database_button).performClick();
        // For a file, clicking its entry is enough to start the import; no button is pressed.
        choose(latestDialogue(), "backup.db");

        assertEquals(activity.getString(R.string.import_database_status_succeeded, backup.getPath()),
                statusOf(R.id.import_database_status_text_view));
        assertEquals(1, countCountries());
    }

    /**
     * The screen is left, as on a rotation, before the tasks have shown their status.
     */
    @Test
    public void tasksEndingAfterTheFragmentIsGoneStillShowTheirStatus() throws Exception {
        final File dir = new File(storage, "backups");
        final File backup = new File(storage, "backup.db");
        assertTrue(dir.mkdir());
        Files.copy(activity.getDatabasePath("bierverkostung.db").toPath(), backup.toPath());
        // The views are looked up before the fragment is removed, because once it is gone they can
        // no longer be reached through the activity.
        final TextView exportStatus = activity.findViewById(R.id.export_database_status_text_view);
        final TextView importStatus = activity.findViewById(R.id.import_database_status_text_view);
        activity.findViewById(R.id.export_database_button).performClick();
        choose(latestDialogue(), "backups").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.import_database_button).performClick();
        choose(latestDialogue(), "backup.db");

        // Both tasks have run, but their results still wait on the paused main looper, so they are
        // delivered only after the fragment is removed.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // The import was started second, so once its status shows, the export status is checked as
        // well.
        waitFor(() -> importStatus.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.export_database_status_succeeded, dir.listFiles()[0].getPath()),
                exportStatus.getText().toString());
        assertEquals(activity.getString(R.string.import_database_status_succeeded, backup.getPath()),
                importStatus.getText().toString());
    }

    /**
     * The chosen directory or file vanishes before it is used.
     */
    @Test
    public void failingTargetOrSourceShowsFailedStatus() throws Exception {
        final File dir = new File(storage, "gone");
        final File source = new File(storage, "gone.db");
        // Both are created so the chooser lists them, and each is deleted after it is listed but
        // before it is used.
        assertTrue(dir.mkdir() && source.createNewFile());

        activity.findViewById(R.id.export_database_button).performClick();
        final AlertDialog dialogue = choose(latestDialogue(), "gone");
        // The directory goes away after it was picked, so the export finds no writable target.
        assertTrue(dir.delete());
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.export_database_status_failed, activity.getString(
                R.string.database_exporter_target_not_writable, dir.getPath())),
                statusOf(R.id.export_database_status_text_view));

        activity.findViewById(R.id.import_database_button).performClick();
        // The dialogue is taken before the file is deleted, so its list still holds "gone.db".
        final AlertDialog fileDialogue = latestDialogue();
        assertTrue(source.delete());
        choose(fileDialogue, "gone.db");
        assertEquals(activity.getString(R.string.import_database_status_failed, activity.getString(
                R.string.database_importer_source_not_a_file, source.getPath())),
                statusOf(R.id.import_database_status_text_view));
    }

    private static AlertDialog latestDialogue() {
        // The last dialogue shown is the file chooser that the button click just opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks the entry with the given name in the dialogue's list.
     */
    private static AlertDialog choose(final AlertDialog dialogue, final String name) {
        // The chooser's content is a ListView, and its items must be Strings for equals to match a
        // name.
        final ListView list = (ListView) shadowOf(dialogue).getView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // The position is passed as the item id too, since no id is known here.
                list.performItemClick(null, i, i);
                return dialogue;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Waits until the database task has shown its status.
     */
    private String statusOf(final int statusViewId) {
        final TextView status = activity.findViewById(statusViewId);
        // waitFor idles the main looper, which delivers the task's result and so the status text.
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        return status.getText().toString();
    }

    private int countCountries() {
        try (Cursor cursor = resolver.query(CountryEntry.TABLE.getContentUri(), null, null, null,
                null)) {
            // The count is taken through the provider, the same way the fragment's data is read.
            return cursor.getCount();
        }
    }

}
