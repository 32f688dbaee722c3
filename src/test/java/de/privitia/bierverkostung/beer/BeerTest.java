/*
 * Robolectric tests that drive the beer screens as a user would and then check the content
 * provider, the files and the notifications. Each test starts from MainActivity or a single
 * activity. A beer is either created through the editor or stored directly by storeBeer, which
 * reuses the per-test country, brewery and style fields and inserts them only once. Helpers move
 * between activities, hand results back, click list rows and dialogue buttons, count table rows,
 * and read the written files and ZIP archives. Checks that follow background work go through
 * waitFor instead of asserting at once.
 */
package de.privitia.bierverkostung.beer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import de.privitia.bierverkostung.MainActivity;
import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.beerstyle.BeerStyleFactory;
import de.privitia.bierverkostung.beerstyle.SelectBeerStyleActivity;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.brewery.BreweryFactory;
import de.privitia.bierverkostung.brewery.EditBreweryActivity;
import de.privitia.bierverkostung.brewery.SelectBreweryActivity;
import de.privitia.bierverkostung.common.UiTestHelper;
import de.privitia.bierverkostung.country.Country;
import de.privitia.bierverkostung.country.CountryFactory;
import de.privitia.bierverkostung.country.SelectCountryActivity;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerPhotoFileEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BeerStyleEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.BreweryEntry;
import de.privitia.bierverkostung.data.BierverkostungContract.CountryEntry;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.Table;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.bierverkostung.photo.PhotoStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static de.privitia.bierverkostung.common.UiTestHelper.clickDialogueButton;
import static de.privitia.bierverkostung.common.UiTestHelper.row;
import static de.privitia.bierverkostung.common.UiTestHelper.startNext;
import static de.privitia.bierverkostung.common.UiTestHelper.swipe;
import static de.privitia.bierverkostung.common.UiTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beer jobs, each run from MainActivity through the app's activities and its provider.
 */
@RunWith(RobolectricTestRunner.class)
public class BeerTest
{
    @Rule
    public final TestRule inlineAsyncTasks = UiTestHelper.inlineAsyncTasks();

    /**
     * JUnit creates a new instance for each test, so these fields are fresh per test; within one
     * test every storeBeer call shares the same country, brewery and style objects.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final Country country = CountryFactory.newCountry("Germany");
    private final Brewery brewery = BreweryFactory.newBrewery("Augustiner", "Munich", country);
    private final BeerStyle style = BeerStyleFactory.newBeerStyle("Lager");

    @Test
    public void addsBeerWithNewBreweryStyleAndAPickedAndACapturedPhoto() throws Exception
    {
        // Country and style are stored first so the selection lists have a row 0 to click; the
        // brewery is not, because this test creates Spaten through the brewery editor.
        insert(country, style);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView beerList = showBeerList(main);
        main.findViewById(R.id.select_beer_fab_new_beer).performClick();
        final EditBeerActivity edit = startNext(main, EditBeerActivity.class);

        edit.findViewById(R.id.edit_beer_brewery_text_view).performClick();
        final SelectBreweryActivity selectBrewery = startNext(edit, SelectBreweryActivity.class);
        selectBrewery.findViewById(R.id.select_brewery_fab_new_brewery).performClick();
        final EditBreweryActivity editBrewery = startNext(selectBrewery, EditBreweryActivity.class);
        setText(editBrewery, R.id.edit_brewery_name_edit_text, "Spaten");
        editBrewery.findViewById(R.id.edit_brewery_country_text_view).performClick();
        final SelectCountryActivity selectCountry = startNext(editBrewery, SelectCountryActivity.class);
        // Germany, the only stored country, is row 0.
        clickRow(selectCountry.findViewById(R.id.select_country_recycler_view), 0);
        // Results go back innermost first: country to the brewery editor, the new brewery to the
        // brewery selection, the selected brewery to the beer editor.
        returnResult(editBrewery, selectCountry);
        editBrewery.findViewById(R.id.edit_brewery_save_button).performClick();
        returnResult(selectBrewery, editBrewery);
        returnResult(edit, selectBrewery);

        edit.findViewById(R.id.edit_beer_style_text_view).performClick();
        final SelectBeerStyleActivity selectStyle = startNext(edit, SelectBeerStyleActivity.class);
        // Lager is the only stored style, so row 0 selects it.
        clickRow(selectStyle.findViewById(R.id.select_beer_style_recycler_view), 0);
        returnResult(edit, selectStyle);

        setText(edit, R.id.edit_beer_name_edit_text, "Optimator");
        setText(edit, R.id.edit_beer_original_wort_edit_text, "18.5");
        setText(edit, R.id.edit_beer_alcohol_edit_text, "7.6");
        setText(edit, R.id.edit_beer_ibu_edit_text, "24");
        setText(edit, R.id.edit_beer_ingredients_edit_text, "Munich malt, Hallertau hops");
        setText(edit, R.id.edit_beer_specifics_edit_text, "Doppelbock");
        setText(edit, R.id.edit_beer_notes_edit_text, "Dark and malty");
        // The gallery result is imitated by a cache file whose file URI is returned as the picked
        // photo's data.
        final File picked = write(new File(app.getCacheDir(), "gallery.jpg"), "picked");
        // Slot 0 of the photo grid, then the dialogue's select button; the returned intent is
        // answered with RESULT_OK.
        shadowOf(edit).receiveResult(clickPhotoButton(edit, 0, R.id.add_photo_dialogue_select_photo_button),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A resolver entry for ACTION_IMAGE_CAPTURE lets the capture intent resolve to an activity
        // in Robolectric's package manager.
        final ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Slot 1 receives the second photo.
        final Intent capture = clickPhotoButton(edit, 1, R.id.add_photo_dialogue_capture_photo_button);
        final Uri cameraOutput = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the captured bytes where the test expects the app to read them: the external
        // cache directory, under the last path segment of the EXTRA_OUTPUT URI the app put into
        // the intent.
        write(new File(app.getExternalCacheDir(), cameraOutput.getLastPathSegment()), "captured");
        // Null data, because the photo is found through the output URI.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        edit.findViewById(R.id.edit_beer_save_button).performClick();
        waitFor(edit::isFinishing);

        // The list updates after the save, so its count is awaited instead of asserted.
        waitFor(() -> beerList.getAdapter().getItemCount() == 1);
        final RecyclerView.ViewHolder row = row(beerList, 0);
        assertEquals("Optimator", ((TextView) row.itemView.findViewById(R.id.beer_item_name_text_view)).getText().toString());
        assertEquals("Spaten", ((TextView) row.itemView.findViewById(R.id.beer_item_brewery_text_view)).getText().toString());
        assertEquals("Lager", ((TextView) row.itemView.findViewById(R.id.beer_item_style_text_view)).getText().toString());
        // The row's tag holds the Beer shown in it, which gives access to fields the row does not
        // display.
        final Beer beer = (Beer) row.itemView.getTag();
        assertEquals("Germany", beer.getBrewery().get().getCountry().get().getName());
        assertEquals("18.5 7.6 24 Munich malt, Hallertau hops Doppelbock Dark and malty", beer.getOriginalWort().get()
                + " " + beer.getAlcohol().get() + " " + beer.getIbu().get() + " " + beer.getIngredients().get()
                + " " + beer.getSpecifics().get() + " " + beer.getNotes().get());
        // A set of contents, because neither the order of the two photos nor their file names are
        // checked.
        final Set<String> photoContents = new HashSet<>();
        for (final Photo photo : beer.getPhotos())
        {
            photoContents.add(read(photo.getFile().getFile()));
        }
        assertEquals(new HashSet<>(Arrays.asList("picked", "captured")), photoContents);
    }

    /**
     * A gallery's stream may hand over a photo in several reads, each shorter than the first.
     */
    @Test
    public void copiesAPickedPhotoWhoseStreamArrivesInParts() throws Exception
    {
        // SequenceInputStream.read(byte[]) returns data from only one of its streams per call, so
        // the app receives pick in one read and ed in the next; the assertion below needs all six
        // bytes.
        final Uri gallery = Uri.parse("content://gallery/photos/1");
        shadowOf(resolver).registerInputStream(gallery, new SequenceInputStream(
                new ByteArrayInputStream("pick".getBytes()), new ByteArrayInputStream("ed".getBytes())));
        final EditBeerActivity edit = Robolectric.buildActivity(EditBeerActivity.class).setup().get();
        shadowOf(edit).receiveResult(clickPhotoButton(edit, 0, R.id.add_photo_dialogue_select_photo_button),
                Activity.RESULT_OK, new Intent().setData(gallery));
        // newBeerPhotoFile is used only to locate the photo directory; exactly one file there
        // means exactly one copy was made.
        final File[] copied = BeerFactory.newBeerPhotoFile("x").getFile().getParentFile().listFiles();
        assertEquals(1, copied.length);
        assertEquals("picked", read(copied[0]));
    }

    /**
     * A recreated screen, as after a rotation, holds its fragments once, and the list still returns
     * the tapped beer.
     */
    @Test
    public void recreatedSelectAndShowScreensHoldTheirFragmentsOnce() throws Exception
    {
        final Beer beer = storeBeer("Edelstoff");
        // recreate() destroys and rebuilds the set-up activity as a configuration change does,
        // before the row is clicked.
        final SelectBeerActivity select = Robolectric.buildActivity(SelectBeerActivity.class).setup().recreate().get();
        clickRow(select.findViewById(R.id.select_beer_recycler_view), 0);
        assertTrue(select.isFinishing());
        // The tapped beer comes back as a Parcelable extra and must equal the stored one.
        assertEquals(beer, shadowOf(select).getResultIntent().getParcelableExtra(SelectBeerActivity.SELECTED_BEER));

        final ShowBeerActivity show = Robolectric.buildActivity(ShowBeerActivity.class,
                new Intent().putExtra(ShowBeerActivity.BEER, beer)).setup().recreate().get();
        // The expected count of two fails if recreation adds the screen's fragments a second time.
        assertEquals(2, ((ViewGroup) show.findViewById(R.id.show_beer_details_container)).getChildCount());
    }

    @Test
    public void savesNoBeerWithoutNameAndAsksBeforeDiscardingInput() throws Exception
    {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showBeerList(main);
        main.findViewById(R.id.select_beer_fab_new_beer).performClick();
        final EditBeerActivity edit = startNext(main, EditBeerActivity.class);
        setText(edit, R.id.edit_beer_notes_edit_text, "no name");
        // A name of only a space leaves the save button disabled, so a blank name counts as
        // missing.
        setText(edit, R.id.edit_beer_name_edit_text, " ");
        assertFalse(edit.findViewById(R.id.edit_beer_save_button).isEnabled());

        setText(edit, R.id.edit_beer_name_edit_text, "Pils");
        // With unsaved input, back keeps the activity open behind a dialogue; the negative button
        // then discards the input and finishes without a save.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        clickDialogueButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        // Neither attempt inserted a beer row.
        assertEquals(0, count(BeerEntry.TABLE));
    }

    @Test
    public void showsBeerBreweryAndPhotos() throws Exception
    {
        final Beer beer = storeBeer("Edelstoff");
        final ShowBeerActivity show = showFirstBeer();
        assertEquals("Edelstoff", text(show, R.id.show_beer_beer_name));
        assertEquals("Lager", text(show, R.id.show_beer_beer_style));
        // The values storeBeer sets, joined with spaces: 12.5, 5.6, 20 and mild.
        assertEquals("12.5 5.6 20 mild", text(show, R.id.show_beer_original_wort) + " "
                + text(show, R.id.show_beer_alcohol) + " " + text(show, R.id.show_beer_ibu) + " "
                + text(show, R.id.show_beer_notes));
        assertEquals("Augustiner", text(show, R.id.show_brewery_name));
        // City and country name joined by a comma.
        assertEquals("Munich, Germany", text(show, R.id.show_brewery_location));
        final GridView photos = show.findViewById(R.id.show_beer_images_grid_view);
        assertEquals(1, photos.getAdapter().getCount());
        // The shown photo is matched to the stored one by URI.
        assertEquals(beer.getPhotos().iterator().next().getUri(), ((Photo) photos.getAdapter().getItem(0)).getUri());
    }

    @Test
    public void editsBeerFromShowBeerActivity() throws Exception
    {
        final Beer beer = storeBeer("Edelstoff");
        final ShowBeerActivity show = showFirstBeer();
        shadowOf(show).clickMenuItem(R.id.options_menu_edit);
        final EditBeerActivity edit = startNext(show, EditBeerActivity.class);
        assertEquals("Edelstoff", text(edit, R.id.edit_beer_name_edit_text));
        setText(edit, R.id.edit_beer_name_edit_text, "Edelstoff Export");
        // Original wort 12 with an empty alcohol field is shown afterwards as 12.0 and an alcohol
        // of 5.0.
        setText(edit, R.id.edit_beer_original_wort_edit_text, "12");
        // An empty alcohol field is estimated from the original wort.
        setText(edit, R.id.edit_beer_alcohol_edit_text, "");
        // The delete button starts no activity, so the next started activity is null.
        assertNull(clickPhotoButton(edit, 0, R.id.add_photo_dialogue_delete_photo_button));
        edit.findViewById(R.id.edit_beer_save_button).performClick();
        // The edited result goes back to the show screen, which then starts a new ShowBeerActivity
        // for the updated beer.
        returnResult(show, edit);

        final ShowBeerActivity shown = startNext(show, ShowBeerActivity.class);
        assertEquals("Edelstoff Export 12.0 5.0 Augustiner", text(shown, R.id.show_beer_beer_name) + " "
                + text(shown, R.id.show_beer_original_wort) + " " + text(shown, R.id.show_beer_alcohol) + " "
                + text(shown, R.id.show_brewery_name));
        assertEquals(0, ((GridView) shown.findViewById(R.id.show_beer_images_grid_view)).getAdapter().getCount());
        // The photo file is removed in the background, so its disappearance is awaited.
        waitFor(() -> !beer.getPhotos().iterator().next().getFile().getFile().exists());
        // Both photo tables are empty while the beer row itself remains.
        assertEquals(0, count(BeerPhotoEntry.TABLE) + count(BeerPhotoFileEntry.TABLE));
        assertEquals(1, count(BeerEntry.TABLE));
    }

    @Test
    public void deletesBeerBySwipeAndFromShowBeerActivity() throws Exception
    {
        final Beer first = storeBeer("Alpha");
        final Beer second = storeBeer("Beta");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView beerList = showBeerList(main);
        waitFor(() -> beerList.getAdapter().getItemCount() == 2);
        // Row 0 must be Alpha for the checks below to hold; the positive button confirms the
        // deletion the swipe asks about.
        swipe(beerList, 0);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> beerList.getAdapter().getItemCount() == 1
                && !first.getPhotos().iterator().next().getFile().getFile().exists());
        assertEquals(second, row(beerList, 0).itemView.getTag());

        // Reuses the same MainActivity and opens Beta, now the only row.
        final ShowBeerActivity show = showFirstBeer(main);
        shadowOf(show).clickMenuItem(R.id.options_menu_delete);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(show::isFinishing);
        assertFalse(second.getPhotos().iterator().next().getFile().getFile().exists());
        // Deleting from the show screen removes the beer, its photo rows and its photo file.
        assertEquals(0, count(BeerEntry.TABLE) + count(BeerPhotoEntry.TABLE) + count(BeerPhotoFileEntry.TABLE));
    }

    @Test
    public void exportsAllBeersFromTheListAndOneFromShowBeerActivity() throws Exception
    {
        final Beer beer = storeBeer("Edelstoff");
        final File directory = externalStorageDirectory();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showBeerList(main);
        shadowOf(main).clickMenuItem(R.id.select_beer_options_menu_export);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        // Export completion is read from the text of notification 263.
        waitFor(() -> "1 beer exported.".equals(notificationText(263)));
        final Map<String, String> allBeers = readZip(directory, "Beers_");
        assertExportedBeer(beer, allBeers);

        // Clears the first notification so the next wait cannot be met by the earlier export.
        app.getSystemService(NotificationManager.class).cancelAll();
        final ShowBeerActivity show = showFirstBeer(main);
        shadowOf(show).clickMenuItem(R.id.options_menu_export);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "1 beer exported.".equals(notificationText(263)));
        // The single-beer ZIP, prefixed Beer_ and so not matched by Beers_, must hold the same
        // entries and contents as the all-beers one.
        assertEquals(allBeers, readZip(directory, "Beer_"));
    }

    private static void assertExportedBeer(final Beer beer, final Map<String, String> zipEntries)
    {
        // The entry name uses the part of the beer ID before its first hyphen; for an ID starting
        // 1a2b3c4d- and the name Edelstoff it is Beer_1a2b3c4d_Edelstoff.json.
        final String beerEntry = "Beer_" + beer.getId().toString().split("-")[0] + "_Edelstoff.json";
        assertEquals(new HashSet<>(Arrays.asList(beerEntry, "photos/Edelstoff.jpg")), zipEntries.keySet());
        for (final String value : new String[] {"Augustiner", "Germany", "Lager", "Edelstoff.jpg"})
        {
            // Each value must appear as a quoted string in the beer JSON.
            assertTrue(zipEntries.get(beerEntry).contains('"' + value + '"'));
        }
        // storeBeer writes the beer's name as the photo's content.
        assertEquals("Edelstoff", zipEntries.get("photos/Edelstoff.jpg"));
    }

    @Test
    public void exportOfAllBeersFromAnEmptyListWritesNoZip()
    {
        final File directory = externalStorageDirectory();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showBeerList(main);
        shadowOf(main).clickMenuItem(R.id.select_beer_options_menu_export);
        clickDialogueButton(AlertDialog.BUTTON_POSITIVE);
        // Runs the queued main-thread work; after that neither a notification nor a Beers_ file
        // may exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notificationText(263));
        assertEquals(0, directory.list((dir, name) -> name.startsWith("Beers_")).length);
    }

    @Test
    public void importsExportedBeersIntoEmptyDatabaseOnce() throws Exception
    {
        storeBeer("Edelstoff");
        storeBeer("Helles");
        final File directory = externalStorageDirectory();
        // Without a notificator, the task's result is the signal that the zip is complete.
        BeerExporter.newInstance(app, directory, null).execute().get();
        final Map<String, String> zipEntries = readZip(directory, "Beers_");
        // Empties every beer-related table and the photo directory, so the import meets a database
        // and disk without this data.
        for (final Table table : new Table[] {BeerEntry.TABLE, BreweryEntry.TABLE, CountryEntry.TABLE,
                BeerStyleEntry.TABLE, BeerPhotoEntry.TABLE, BeerPhotoFileEntry.TABLE})
        {
            resolver.delete(table.getContentUri(), null, null);
        }
        for (final File photoFile : BeerFactory.newBeerPhotoFile("x").getFile().getParentFile().listFiles())
        {
            photoFile.delete();
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView beerList = showBeerList(main);

        // The same ZIP is imported twice; the counts at the end show that the second run adds no
        // rows.
        for (int run = 0; run < 2; run++)
        {
            app.getSystemService(NotificationManager.class).cancelAll();
            shadowOf(main).clickMenuItem(R.id.select_beer_options_menu_import);
            // The import dialogue's view is a list of files; every entry whose text starts with
            // Beers_ is clicked.
            final ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            for (int position = 0; position < files.getCount(); position++)
            {
                if (String.valueOf(files.getItemAtPosition(position)).startsWith("Beers_"))
                {
                    files.performItemClick(null, position, position);
                }
            }
            // Both runs are expected to report two imported beers in notification 269.
            waitFor(() -> "2 beers imported.".equals(notificationText(269)));
        }
        waitFor(() -> beerList.getAdapter().getItemCount() == 2);
        // The first row is expected to be Edelstoff.
        final Beer imported = (Beer) row(beerList, 0).itemView.getTag();
        assertEquals("Edelstoff Augustiner Germany Lager", imported.getName() + " "
                + imported.getBrewery().get().getName() + " " + imported.getBrewery().get().getCountry().get().getName()
                + " " + imported.getStyle().get().getName());
        assertEquals("Edelstoff", read(imported.getPhotos().iterator().next().getFile().getFile()));
        // Two beers share one brewery, one country and one style, and each has one photo row and
        // one photo file row, which gives 2 1 1 1 2 2.
        assertEquals("2 1 1 1 2 2", count(BeerEntry.TABLE) + " " + count(BreweryEntry.TABLE) + " "
                + count(CountryEntry.TABLE) + " " + count(BeerStyleEntry.TABLE) + " " + count(BeerPhotoEntry.TABLE)
                + " " + count(BeerPhotoFileEntry.TABLE));
        // The archive written before the wipe also carried the second beer's photo.
        assertTrue(zipEntries.containsKey("photos/Helles.jpg"));
    }

    /**
     * Stores a beer of Augustiner in Germany with the style Lager and one photo, as saving it in
     * the app does.
     */
    private Beer storeBeer(final String name) throws IOException
    {
        // The photo file is named after the beer and holds the beer's name as its content.
        final PhotoFile photoFile = BeerFactory.newBeerPhotoFile(name + ".jpg");
        write(photoFile.getFile(), name);
        final Beer beer = BeerBuilder.newInstance(name).brewery(brewery).style(style).originalWort("12.5")
                .alcohol("5.6").ibu(20).notes("mild").build();
        final Photo photo = BeerFactory.newBeerPhoto(beer.getId(), photoFile, PhotoStatus.EXISTING);
        // The beer is built twice because the photo is created from the first beer's ID and then
        // attached to a copy.
        final Beer beerWithPhoto = BeerBuilder.newInstance(beer).photos(Collections.singleton(photo)).build();
        // An empty country table marks the first storeBeer call of a test, so country, brewery and
        // style are inserted only once.
        if (count(CountryEntry.TABLE) == 0)
        {
            insert(country, brewery, style);
        }
        // Inserted in this order: photo file, beer, then the photo that refers to both.
        insert(photoFile, beerWithPhoto, photo);
        return beerWithPhoto;
    }

    private void insert(final DataEntity... entities)
    {
        for (final DataEntity entity : entities)
        {
            // A null URI from insert means the provider stored nothing, which fails the test here.
            assertNotNull(resolver.insert(entity.getContentUri(), entity.asContentValues()));
        }
    }

    private int count(final Table table)
    {
        // Counts all rows of the table; try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(table.getContentUri(), null, null, null, null))
        {
            return cursor.getCount();
        }
    }

    private ShowBeerActivity showFirstBeer()
    {
        return showFirstBeer(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static ShowBeerActivity showFirstBeer(final MainActivity main)
    {
        final RecyclerView beerList = showBeerList(main);
        // The list loads asynchronously, so at least one row is awaited before the click.
        waitFor(() -> beerList.getAdapter().getItemCount() > 0);
        row(beerList, 0).itemView.performClick();
        return startNext(main, ShowBeerActivity.class);
    }

    private static RecyclerView showBeerList(final MainActivity main)
    {
        final android.support.design.widget.NavigationView navigationView =
                main.findViewById(R.id.main_navigation_view);
        // Selects the beers section as the drawer would.
        navigationView.getMenu().performIdentifierAction(R.id.main_navigation_beers, 0);
        // Idles the main looper so the section's fragment and its list exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.select_beer_recycler_view);
    }

    /**
     * Hands the result of the started activity back to its starter once it finishes.
     */
    private static void returnResult(final Activity starter, final Activity started)
    {
        // The started activity's own intent is passed back as the request, so the starter receives
        // the result code and data that activity set.
        waitFor(started::isFinishing);
        shadowOf(starter).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(final RecyclerView list, final int position)
    {
        // Waits until the list has more rows than position, so the row to click exists.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        row(list, position).itemView.performClick();
    }

    /**
     * Clicks the photo slot and then the dialogue's button; returns the intent the button started.
     */
    private static Intent clickPhotoButton(final EditBeerActivity edit, final int slot, final int buttonId)
    {
        ((GridView) edit.findViewById(R.id.edit_beer_photos_grid_view)).performItemClick(null, slot, slot);
        // Lets the ManagePhoto dialogue fragment be shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("ManagePhoto")).getDialog()
                .findViewById(buttonId).performClick();
        // Null when the button started no activity.
        return shadowOf(edit).getNextStartedActivity();
    }

    private static File externalStorageDirectory()
    {
        // mkdirs makes sure the directory exists before exports write to it and listings read it.
        final File directory = Environment.getExternalStorageDirectory();
        directory.mkdirs();
        return directory;
    }

    /**
     * Returns the texts of the entries of the zip files whose names start with the prefix.
     */
    private static Map<String, String> readZip(final File directory, final String prefix) throws IOException
    {
        // A TreeMap keeps the names sorted, and two maps compare equal by content whatever the
        // entry order in the ZIPs; an entry name repeated across files keeps the last text read.
        final Map<String, String> entries = new TreeMap<>();
        for (final File file : directory.listFiles((dir, name) -> name.startsWith(prefix)))
        {
            try (ZipFile zip = new ZipFile(file))
            {
                for (final Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
                {
                    final ZipEntry entry = e.nextElement();
                    entries.put(entry.getName(), read(zip.getInputStream(entry)));
                }
            }
        }
        return entries;
    }

    private String notificationText(final int id)
    {
        final Notification notification =
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // Null if no notification with this ID has been posted.
        return (notification == null) ? null
                : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void setText(final Activity activity, final int id, final String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(final Activity activity, final int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File write(final File file, final String content) throws IOException
    {
        // Creates missing parent directories, such as the photo directory, before writing.
        file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(file))
        {
            output.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(final File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String read(final InputStream input) throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // Appends each chunk until read returns -1, so input delivered in several reads is joined
        // whole.
        for (int n; (n = input.read(buffer)) != -1; )
        {
            bytes.write(buffer, 0, n);
        }
        // Decodes all bytes as UTF-8, matching write.
        return bytes.toString("UTF-8");
    }
}
