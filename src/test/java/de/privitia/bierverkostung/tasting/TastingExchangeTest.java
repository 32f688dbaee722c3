/*
 * Checks that tastings are stored, exported and imported as a whole, using Robolectric's
 * application, content provider and external storage. insertTwoTastingsOfOneBeer seeds one
 * brewery, one beer with a three-byte photo file and two tastings through the ContentResolver. The
 * export test drives MainActivity's options menu and then reads the zip and the notification text.
 * The import test wipes every table and the photo file before importing the same zip twice through
 * the menu. waitFor polls until the asynchronous overview, export or import has reached the
 * asserted state.
 */
package de.privitia.bierverkostung.tasting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import de.privitia.bierverkostung.MainActivity;
import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beer.Beer;
import de.privitia.bierverkostung.beer.BeerFactory;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.brewery.BreweryFactory;
import de.privitia.bierverkostung.common.UiTestHelper;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.TastingEntry;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.bierverkostung.photo.PhotoStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static de.privitia.bierverkostung.common.UiTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Storing a tasting, the export of all tastings from the overview's menu and the import of the
 * exported zip.
 */
@RunWith(RobolectricTestRunner.class)
public class TastingExchangeTest {

    /**
     * The helper's async-task rule applies to every test here, including the tasks that the menu
     * items start.
     */
    @Rule
    public final TestRule inlineAsyncTasks = UiTestHelper.inlineAsyncTasks();

    /**
     * JUnit builds a new instance for each test, so each test takes the application and resolver
     * anew.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void exportsAllTastingsIntoZipWithNotificationAndHidesExportWhileEmpty() throws Exception {
        // No tasting is stored yet, so the export item must be hidden.
        final MainActivity emptyOverview = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(prepareOptionsMenu(emptyOverview).findItem(R.id.select_tasting_options_menu_export)
                                                     .isVisible());

        insertTwoTastingsOfOneBeer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The overview loads its tastings asynchronously, and the export item only turns visible
        // once they are there, so the test polls instead of asserting once.
        waitFor(() -> prepareOptionsMenu(activity).findItem(R.id.select_tasting_options_menu_export)
                                                  .isVisible());
        // prepareOptionsMenu builds a new RoboMenu on each call, so this menu reflects the current
        // visibility.
        final Menu menu = prepareOptionsMenu(activity);
        // The options-panel feature id sends the click down the same path as a tap on the item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                                    menu.findItem(R.id.select_tasting_options_menu_export));
        // The directory chooser starts in the external storage directory; "select" chooses it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Two tastings were seeded, so the notification with id 264 must report two exports.
        waitFor(() -> "2 tastings exported.".equals(notificationText(264)));
        // Exactly one zip file must appear, so the export writes a single file rather than one per
        // tasting.
        assertEquals(1, exportedZipFiles().size());
        final File zip = exportedZipFiles().get(0);
        // The name is "Tastings_", eight digits, "T", six digits and ".zip".
        assertTrue(zip.getName().matches("Tastings_\\d{8}T\\d{6}\\.zip"));
        final List<String> entries = new ArrayList<>();
        // The try-with-resources block closes the zip once its entry names are copied.
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // The photo of the beer tasted twice is written once.
        assertEquals(3, entries.size());
        // remove returns true only if the photo entry exists, and it leaves the two tasting
        // entries to be checked by the loop.
        assertTrue(entries.remove("photos/pils.jpg"));
        for (final String entry : entries) {
            // The entry is passed as the message, so a failing assertion names the unexpected
            // entry.
            assertTrue(entry, entry.matches("Tasting_[0-9a-f]{8}_Pils\\.json"));
        }
    }

    @Test
    public void importsZipIntoEmptyDatabaseWithBeersAndNoDuplicates() throws Exception {
        insertTwoTastingsOfOneBeer();
        // The zip is written to the external storage root, the same directory that
        // exportedZipFiles lists.
        final File directory = Environment.getExternalStorageDirectory();
        // Without a notificator, the task's result is the signal that the zip is complete.
        TastingExporter.newInstance(context, directory, null).execute().get();
        assertEquals(1, exportedZipFiles().size());
        // Every table the export touched is emptied, so the import has to recreate each row.
        resolver.delete(TastingEntry.TABLE.getContentUri(), null, null);
        resolver.delete(BeerEntry.TABLE.getContentUri(), null, null);
        resolver.delete(BreweryEntry.TABLE.getContentUri(), null, null);
        resolver.delete(BeerPhotoEntry.TABLE.getContentUri(), null, null);
        resolver.delete(BeerPhotoFileEntry.TABLE.getContentUri(), null, null);
        // The photo file is deleted as well, so the length check after the import proves that the
        // file came back from the zip. The assertTrue also proves that it existed.
        assertTrue(BeerFactory.newBeerPhotoFile("pils.jpg").getFile().delete());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same zip is imported through MainActivity's import item and its file chooser.
        importThroughMenu(activity, exportedZipFiles().get(0));
        // The import reports its count on the notification with id 270.
        waitFor(() -> "2 tastings imported.".equals(notificationText(270)));
        assertTastingsOfPilsFromSpaten();

        // The first import's notification is cancelled, so the next waitFor can only succeed on
        // the second import's notification.
        notificationManager().cancelAll();
        // Importing the zip again must still leave two tastings, one beer and one brewery, so
        // known rows are not duplicated.
        importThroughMenu(activity, exportedZipFiles().get(0));
        waitFor(() -> "2 tastings imported.".equals(notificationText(270)));
        assertTastingsOfPilsFromSpaten();
    }

    @Test
    public void updateClearsValuesRemovedFromTasting() throws Exception {
        final Tasting tasting = insertTwoTastingsOfOneBeer();
        // The edited tasting keeps the id and date but has only a beer, and its revision is
        // incremented so the update is accepted as newer.
        final Tasting edited = TastingBuilder.newInstance(tasting.getDate(), tasting.getBeer())
                                             .id(tasting.getId())
                                             .revision(tasting.getRevision().increment())
                                             .build();
        // Exactly one row, the one with this id, must be updated.
        assertEquals(1, resolver.update(edited.getContentUri(), edited.asContentValues(), null, null));
        try (Cursor cursor = resolver.query(edited.getContentUri(), null, null, null, null)) {
            final Tasting stored = TastingFactory.newTastingFromCursor(cursor);
            // The location, scent and aftertaste given in the first insert must be cleared, not
            // kept.
            assertFalse(stored.getLocation().isPresent());
            assertTrue(stored.getScent().isEmpty());
            assertTrue(stored.getTaste().getAftertaste().isEmpty());
            // The built tasting starts at revision 0, so one increment gives 1.
            assertEquals(1, stored.getRevision().getRevisionNumber());
        }
    }

    /**
     * @return the first tasting, which has values in each of its parts.
     */
    private Tasting insertTwoTastingsOfOneBeer() throws Exception {
        // The brewery has only a name, and both other arguments are null.
        final Brewery brewery = BreweryFactory.newBrewery("Spaten", null, null);
        // The beer is built from JSON with a random UUID, revision 0 and the brewery embedded.
        final Beer beer = BeerFactory.newBeer(new JSONObject().put("id", UUID.randomUUID().toString())
                                                              .put("revision", 0)
                                                              .put("name", "Pils")
                                                              .put("brewery", brewery.toJson()));
        resolver.insert(brewery.getContentUri(), brewery.asContentValues());
        resolver.insert(beer.getContentUri(), beer.asContentValues());
        final PhotoFile photoFile = BeerFactory.newBeerPhotoFile("pils.jpg");
        // The photo directory may not exist yet, so it is created before the write. The mkdirs
        // result is not checked.
        photoFile.getFile().getParentFile().mkdirs();
        // The photo has three bytes, so a length of 3 after the import shows that the content was
        // restored.
        Files.write(photoFile.getFile().toPath(), new byte[] {1, 2, 3});
        // The photo ties the beer's id to the photo file, and both rows are inserted so the export
        // finds the photo.
        final Photo photo = BeerFactory.newBeerPhoto(beer.getId(), photoFile, PhotoStatus.EXISTING);
        resolver.insert(photoFile.getContentUri(), photoFile.asContentValues());
        resolver.insert(photo.getContentUri(), photo.asContentValues());
        // The first tasting fills location, rating, scent and taste. The second has only a rating
        // of 2, so both a full and a sparse tasting are exchanged.
        final List<Tasting> tastings = Arrays.asList(
                TastingBuilder.newInstance("2018-03-25", beer).location("Munich").totalImpressionRating(4)
                              .scent(ScentBuilder.getInstance()
                                                 .fruit(ImmutableTastingComponent.of("citrus", 3))
                                                 .build())
                              .taste(TasteBuilder.getInstance()
                                                 .aftertaste(ImmutableTastingComponent.of("dry", 2))
                                                 .build())
                              .build(),
                TastingBuilder.newInstance("2018-03-26", beer).totalImpressionRating(2).build());
        for (final Tasting tasting : tastings) {
            resolver.insert(tasting.getContentUri(), tasting.asContentValues());
        }
        // The full first tasting is returned for the update test.
        return tastings.get(0);
    }

    private void assertTastingsOfPilsFromSpaten() {
        final List<Tasting> tastings = new ArrayList<>();
        // Sorting by date ascending makes index 0 the tasting with location, scent and aftertaste.
        try (Cursor cursor = resolver.query(TastingEntry.TABLE.getContentUri(), null, null, null,
                                            TastingEntry.COLUMN_DATE + " ASC")) {
            while (cursor.moveToNext()) {
                tastings.add(TastingFactory.newTastingFromCursor(cursor));
            }
        }
        assertEquals(2, tastings.size());
        // Both tastings must share a single beer row and a single brewery row.
        assertEquals(1, count(BeerEntry.TABLE.getContentUri()));
        assertEquals(1, count(BreweryEntry.TABLE.getContentUri()));
        for (final Tasting tasting : tastings) {
            assertEquals("Pils", tasting.getBeer().getName());
            assertEquals("Spaten", tasting.getBeer().getBrewery().get().getName());
            // The first photo of each tasting's beer must have the three bytes written at seeding
            // time.
            assertEquals(3, tasting.getBeer().getPhotos().iterator().next().getFile().getFile().length());
        }
        assertEquals("Munich", tastings.get(0).getLocation().get());
        assertEquals(ImmutableTastingComponent.of("citrus", 3), tastings.get(0).getScent().getFruitComponent());
        assertEquals(ImmutableTastingComponent.of("dry", 2), tastings.get(0).getTaste().getAftertaste());
        assertEquals(2, tastings.get(1).getTotalImpressionRating());
    }

    /**
     * Imports the given zip by choosing it in the file list that the import menu item opens.
     */
    private void importThroughMenu(final MainActivity activity, final File zip) {
        // The import reads external storage, so its state is set to mounted before the menu item
        // is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Menu menu = prepareOptionsMenu(activity);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                                    menu.findItem(R.id.select_tasting_options_menu_import));
        // The latest dialogue's view is the ListView of file names offered for import.
        final ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < files.getCount(); i++) {
            if (zip.getName().equals(files.getItemAtPosition(i))) {
                // Each row whose item equals the zip's name is clicked, which is once when one zip
                // exists.
                files.performItemClick(null, i, i);
            }
        }
    }

    /**
     * onCreatePanelMenu fills the menu and onPreparePanel applies the activity's current
     * visibility rules, so both run on every call.
     */
    private static Menu prepareOptionsMenu(final MainActivity activity) {
        final Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Every ".zip" file in the external storage root is listed, and this is where both exports in
     * this class write.
     */
    private static List<File> exportedZipFiles() {
        return Arrays.asList(Environment.getExternalStorageDirectory()
                                        .listFiles((dir, name) -> name.endsWith(".zip")));
    }

    /**
     * Returns null when no notification with this id is posted, so the equals checks in waitFor
     * stay false until it appears.
     */
    private String notificationText(final int id) {
        final Notification notification = shadowOf(notificationManager()).getNotification(id);
        return (notification == null)
               ? null
               : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the number of rows the query over this URI returns.
     */
    private int count(final Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
