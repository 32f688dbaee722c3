/*
 * Screen for adding or editing one beer: text fields, a brewery and a style chosen in other
 * activities, and a grid of photo slots. onCreate wires the views, fills them from the beer in
 * edit mode, then applies saved state, which replaces the beer's brewery, style and photos. The
 * photos array is the record of slot contents and the grid adapter is kept in step with it. Saving
 * marks new photos EXISTING, stores the beer's row and then the file and photo rows, and returns
 * the beer only after the last row is stored.
 */
package de.privitia.bierverkostung.beer;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.beerstyle.BeerStyle;
import de.privitia.bierverkostung.beerstyle.SelectBeerStyleActivity;
import de.privitia.bierverkostung.brewery.Brewery;
import de.privitia.bierverkostung.brewery.SelectBreweryActivity;
import de.privitia.bierverkostung.common.BaseActivity;
import de.privitia.bierverkostung.common.ButtonEnablingTextWatcher;
import de.privitia.bierverkostung.common.SaveEntityDialogue;
import de.privitia.bierverkostung.common.Toaster;
import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.InsertHandler;
import de.privitia.bierverkostung.data.UpdateHandler;
import de.privitia.bierverkostung.exchange.CopyFileException;
import de.privitia.bierverkostung.exchange.CreateFileException;
import de.privitia.bierverkostung.exchange.FileCopier;
import de.privitia.bierverkostung.photo.Photo;
import de.privitia.bierverkostung.photo.PhotoFile;
import de.privitia.bierverkostung.photo.PhotoStatus;
import de.privitia.bierverkostung.photo.PhotoStub;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.RandomStringProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Adds a beer, or edits the one passed in EDIT_BEER. The saved beer is returned under EDITED_BEER
 * once it is stored. A picked or captured photo is copied into the pictures directory at once; it
 * is stored with the beer, or its copy is deleted when the input is discarded.
 */
@NotThreadSafe
public final class EditBeerActivity extends BaseActivity
{
    /**
     * Read in onCreate; when the extra is absent, the activity is in add mode.
     */
    public static final String EDIT_BEER = "beerToBeEdited";
    public static final String EDITED_BEER = "editedBeer";
    /**
     * Bundle keys written in onSaveInstanceState and read back in restore.
     */
    private static final String BREWERY = "brewery";
    private static final String STYLE = "style";
    private static final String PHOTOS = "photos";
    private static final String REMOVED_PHOTOS = "removedPhotos";
    /**
     * Let onActivityResult tell which selector activity answered.
     */
    private static final int SELECT_BREWERY_REQUEST_CODE = 137;
    private static final int SELECT_BEER_STYLE_REQUEST_CODE = 139;
    /**
     * Length of the random part of a copied photo's file name, before ".jpg" is appended.
     */
    private static final int PHOTO_FILE_NAME_LENGTH = 16;
    private Button saveBeerButton = null;
    private TextView nameTextView = null;
    private TextView breweryTextView = null;
    private TextView styleTextView = null;
    private TextView originalWortTextView = null;
    private TextView alcoholTextView = null;
    private TextView ibuTextView = null;
    private TextView ingredientsTextView = null;
    private TextView specificsTextView = null;
    private TextView notesTextView = null;
    /**
     * Shows the slots of photos; every change to a slot is also passed to it.
     */
    private PhotoGridViewAdapter photoGridViewAdapter = null;
    /**
     * The slots of the photo grid; an empty slot shows the placeholder.
     */
    private Photo[] photos = new Photo[PhotoGridViewAdapter.MAX_NUMBER_PHOTOS];
    /**
     * Stored photos the user removed. Their rows and files are deleted once the beer is saved.
     */
    private ArrayList<Photo> removedPhotos = new ArrayList<>();
    /**
     * Common data of the saved beer: new in add mode, the next revision in edit mode.
     */
    private EntityCommonData commonData = null;
    /**
     * Null in add mode; saveBeer uses it to choose between insert and update.
     */
    @Nullable
    private Beer beerToBeEdited = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_beer);

        // Stays disabled until the name watcher enables it, so a beer without a name is not saved.
        saveBeerButton = findView(R.id.edit_beer_save_button);
        saveBeerButton.setEnabled(false);
        nameTextView = findView(R.id.edit_beer_name_edit_text);
        // The watcher is registered before the fields are filled, so filling the name in edit mode
        // already passes through it.
        nameTextView.addTextChangedListener(new ButtonEnablingTextWatcher(saveBeerButton));
        breweryTextView = findView(R.id.edit_beer_brewery_text_view);
        // The chosen brewery comes back through onActivityResult under this request code.
        breweryTextView.setOnClickListener(v -> startActivityForResult(
                new Intent(this, SelectBreweryActivity.class), SELECT_BREWERY_REQUEST_CODE));
        styleTextView = findView(R.id.edit_beer_style_text_view);
        styleTextView.setOnClickListener(v -> startActivityForResult(
                new Intent(this, SelectBeerStyleActivity.class), SELECT_BEER_STYLE_REQUEST_CODE));
        originalWortTextView = findView(R.id.edit_beer_original_wort_edit_text);
        alcoholTextView = findView(R.id.edit_beer_alcohol_edit_text);
        ibuTextView = findView(R.id.edit_beer_ibu_edit_text);
        ingredientsTextView = findView(R.id.edit_beer_ingredients_edit_text);
        specificsTextView = findView(R.id.edit_beer_specifics_edit_text);
        notesTextView = findView(R.id.edit_beer_notes_edit_text);

        beerToBeEdited = getIntent().getParcelableExtra(EDIT_BEER);
        if (beerToBeEdited == null)
        {
            setTitle(R.string.add_beer_activity_name);
            // Its ID is also given to new photos as their beer ID, before the beer row exists.
            commonData = EntityCommonData.getInstance();
        }
        else
        {
            setTitle(R.string.edit_beer_activity_name);
            // The ID stays that of the edited beer, so existing and new photos refer to the same
            // beer.
            commonData = EntityCommonData.getInstance(beerToBeEdited.getId(),
                    beerToBeEdited.getRevision()).incrementRevision();
            initViewsWithBeerProperties(beerToBeEdited);
        }
        // The text fields restore themselves; the chosen entities and photos are restored here.
        restore(savedInstanceState);
        // Runs after restore, so the grid shows the restored slots rather than the beer's stored
        // photos.
        initPhotoGridView();
    }

    private void initViewsWithBeerProperties(@Nonnull final Beer beer)
    {
        nameTextView.setText(beer.getName());
        setBrewery(beer.getBrewery().orElse(null));
        setStyle(beer.getStyle().orElse(null));
        originalWortTextView.setText(beer.getOriginalWort().orElse(null));
        alcoholTextView.setText(beer.getAlcohol().orElse(null));
        // IBU is an integer in the beer and is shown as text; an absent value gives null, which
        // leaves the field empty.
        ibuTextView.setText(beer.getIbu().map(ibu -> String.valueOf(ibu)).orElse(null));
        ingredientsTextView.setText(beer.getIngredients().orElse(null));
        specificsTextView.setText(beer.getSpecifics().orElse(null));
        notesTextView.setText(beer.getNotes().orElse(null));
        // Fills the slots in the beer's photo order; Arrays.copyOf pads with null up to the grid's
        // size, so a beer with two photos has two filled slots followed by empty ones.
        photos = Arrays.copyOf(beer.getPhotos().toArray(new Photo[0]), photos.length);
    }

    private void restore(@Nullable final Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // These replace the brewery and style already set from the edited beer.
            setBrewery(savedInstanceState.getParcelable(BREWERY));
            setStyle(savedInstanceState.getParcelable(STYLE));
            final Parcelable[] savedPhotos = savedInstanceState.getParcelableArray(PHOTOS);
            // getParcelableArray yields a Parcelable array; copying it with Photo[].class gives
            // the typed array the rest of the class indexes. Empty slots come back as null
            // entries.
            photos = Arrays.copyOf(savedPhotos, savedPhotos.length, Photo[].class);
            removedPhotos = savedInstanceState.getParcelableArrayList(REMOVED_PHOTOS);
        }
    }

    /**
     * The view's tag holds the chosen brewery; saving reads it back from there.
     */
    private void setBrewery(@Nullable final Brewery brewery)
    {
        // The tag is also what onSaveInstanceState saves; null clears both tag and text.
        breweryTextView.setTag(brewery);
        breweryTextView.setText((brewery == null) ? null : brewery.getName());
    }

    private void setStyle(@Nullable final BeerStyle style)
    {
        styleTextView.setTag(style);
        styleTextView.setText((style == null) ? null : style.getName());
    }

    private void initPhotoGridView()
    {
        // An android.resource URI for the platform camera drawable, shown in empty slots.
        final Uri placeholderUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/"
                + android.R.drawable.ic_menu_camera);
        final PhotoStub placeholder = () -> placeholderUri;
        // The adapter starts from an empty stub array; the loop then puts each filled slot at its
        // own position.
        photoGridViewAdapter = PhotoGridViewAdapter.getInstance(this, new PhotoStub[0], placeholder);
        for (int position = 0; position < photos.length; position++)
        {
            if (photos[position] != null)
            {
                photoGridViewAdapter.putPhoto(position, photos[position]);
            }
        }
        final GridView photoGridView = findView(R.id.edit_beer_photos_grid_view);
        photoGridView.setAdapter(photoGridViewAdapter);
        // The clicked grid position is used directly as the index into photos.
        photoGridView.setOnItemClickListener((parent, view, position, id) -> managePhoto(position));
    }

    /**
     * A new photo can be picked or captured for any slot. A photo in the slot can be removed: a
     * new one is deselected, a stored one is deleted.
     */
    private void managePhoto(final int position)
    {
        final ManagePhotoDialogFragment.Builder builder = ManagePhotoDialogFragment.getBuilder()
                .withOnPhotoSelectedListener(uri -> putPhoto(position, uri))
                .withOnPhotoCapturedListener(uri -> {
                    // The camera wrote into this temporary file of the external cache directory.
                    final File capturedFile = new File(getExternalCacheDir(), uri.getLastPathSegment());
                    // The capture is copied into the pictures directory, and the temporary file is
                    // deleted whether or not the copy succeeded.
                    putPhoto(position, Uri.fromFile(capturedFile));
                    capturedFile.delete();
                });
        final Photo photo = photos[position];
        // A NEW photo exists only as a copied file, so removing it is offered as deselecting; a
        // stored photo is offered for deletion. An empty slot offers neither.
        if (isNew(photo))
        {
            builder.withOnPhotoDeselectListener(ignored -> removePhoto(position));
        }
        else if (photo != null)
        {
            builder.withOnDeletePhotoListener(ignored -> removePhoto(position));
        }
        builder.build().show(getSupportFragmentManager(), "ManagePhoto");
    }

    private void putPhoto(final int position, final Uri uri)
    {
        // A random name gives each copy its own file in the photo directory.
        final PhotoFile photoFile = BeerFactory.newBeerPhotoFile(
                RandomStringProvider.getInstance(PHOTO_FILE_NAME_LENGTH).get() + ".jpg");
        try
        {
            FileCopier.getInstance(getContentResolver().openInputStream(uri), photoFile.getFile(),
                    FileCopier.Mode.CANCEL).run();
        }
        catch (final IOException | CopyFileException | CreateFileException e)
        {
            // Returning here leaves the slot with its previous photo.
            Toaster.showLong(this, R.string.edit_beer_photo_not_copied);
            return;
        }
        // The old photo leaves the slot only after the copy succeeded: a NEW one's file is
        // deleted, a stored one is queued for deletion on save.
        removePhoto(position);
        photos[position] = BeerFactory.newBeerPhoto(commonData.getId(), photoFile, PhotoStatus.NEW);
        photoGridViewAdapter.putPhoto(position, photos[position]);
    }

    private void removePhoto(final int position)
    {
        final Photo photo = photos[position];
        if (photo != null)
        {
            if (PhotoStatus.NEW == photo.getStatus())
            {
                // A NEW photo has no rows yet, so only its copied file is deleted.
                photo.getFile().getFile().delete();
            }
            else
            {
                // A stored photo is not deleted now, so discarding the input leaves it intact;
                // finishWithResult deletes it.
                removedPhotos.add(photo);
            }
            photos[position] = null;
            // Keeps the grid in step with photos.
            photoGridViewAdapter.setPlaceholder(position);
        }
    }

    private static boolean isNew(@Nullable final Photo photo)
    {
        // Accepts null, so it can be called on empty slots.
        return photo != null && PhotoStatus.NEW == photo.getStatus();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The casts hold because the tags only ever hold a Brewery, a BeerStyle or null, all of
        // which are parcelable.
        outState.putParcelable(BREWERY, (Parcelable) breweryTextView.getTag());
        outState.putParcelable(STYLE, (Parcelable) styleTextView.getTag());
        // Empty slots are saved as null entries, so each photo keeps its slot across recreation.
        outState.putParcelableArray(PHOTOS, photos);
        outState.putParcelableArrayList(REMOVED_PHOTOS, removedPhotos);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Hands the photo dialogue's results on to the fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection keeps the previous choice.
        if (SELECT_BREWERY_REQUEST_CODE == requestCode && RESULT_OK == resultCode)
        {
            setBrewery(data.getParcelableExtra(SelectBreweryActivity.SELECTED_BREWERY));
        }
        else if (SELECT_BEER_STYLE_REQUEST_CODE == requestCode && RESULT_OK == resultCode)
        {
            setStyle(data.getParcelableExtra(SelectBeerStyleActivity.SELECTED_BEER_STYLE));
        }
    }

    /**
     * Called by the save button and by the exit dialogue's save button. The beer's row is stored
     * first, since the new photo rows refer to it. The handlers share one worker thread, which
     * stores the rows in the order they are started, so the result is set once the last row is
     * stored.
     */
    public void saveBeer(@Nullable final View ignored)
    {
        // Rows to insert after the beer: each new photo's file row, followed by its photo row,
        // which refers to the file row.
        final List<DataEntity> newPhotoRows = new ArrayList<>();
        for (int position = 0; position < photos.length; position++)
        {
            if (isNew(photos[position]))
            {
                // Marked EXISTING, so discard and removePhoto no longer treat it as an unsaved
                // copy, and the returned beer carries stored photos.
                photos[position] = BeerFactory.newBeerPhoto(commonData.getId(),
                        photos[position].getFile(), PhotoStatus.EXISTING);
                newPhotoRows.add(photos[position].getFile());
                newPhotoRows.add(photos[position]);
            }
        }
        final Beer beer = buildBeer();
        // Example: two new photos give [file1, photo1, file2, photo2], so the result waits for
        // photo2; with no new photos it waits for the beer itself.
        final DataEntity lastRow = newPhotoRows.isEmpty() ? beer : newPhotoRows.get(newPhotoRows.size() - 1);
        final Acceptor<DataEntity> onStored = stored -> {
            // Compares by identity with the entity that was started last.
            if (stored == lastRow)
            {
                finishWithResult(beer);
            }
        };
        // Used for the beer in add mode and for every photo row.
        final InsertHandler<DataEntity> insertHandler = InsertHandler.async(getContentResolver(), onStored);
        if (beerToBeEdited == null)
        {
            insertHandler.startInsert(beer);
        }
        else
        {
            UpdateHandler.async(getContentResolver(), onStored).startUpdate(beer);
        }
        for (final DataEntity photoRow : newPhotoRows)
        {
            insertHandler.startInsert(photoRow);
        }
        // A later onFinish call therefore leaves without the save dialogue.
        saveBeerButton.setEnabled(false);
    }

    /**
     * An empty alcohol field takes the estimate from the original wort. Both are kept with one
     * decimal place.
     */
    private Beer buildBeer()
    {
        final BigDecimal originalWort = parseNumber(originalWortTextView);
        BigDecimal alcohol = parseNumber(alcoholTextView);
        if (alcohol == null && originalWort != null)
        {
            // Used only when the alcohol field is empty or malformed and an original wort was
            // given.
            alcohol = AlcoholProvider.newInstance(originalWort.doubleValue()).get();
        }
        // intValue drops any fraction, so "25.7" is stored as an IBU of 25.
        final BigDecimal ibu = parseNumber(ibuTextView);
        // Empty slots are dropped, so the photo list keeps slot order without gaps.
        final List<Photo> beerPhotos = new ArrayList<>();
        for (final Photo photo : photos)
        {
            if (photo != null)
            {
                beerPhotos.add(photo);
            }
        }
        return BeerBuilder.newInstance(nameTextView.getText())
                .commonData(commonData)
                .brewery((Brewery) breweryTextView.getTag())
                .style((BeerStyle) styleTextView.getTag())
                .originalWort(formatOneDecimal(originalWort))
                .alcohol(formatOneDecimal(alcohol))
                .ibu((ibu == null) ? null : ibu.intValue())
                .ingredients(ingredientsTextView.getText())
                .specifics(specificsTextView.getText())
                .notes(notesTextView.getText())
                .photos(beerPhotos)
                .build();
    }

    /**
     * Empty or malformed text gives null.
     */
    @Nullable
    private static BigDecimal parseNumber(final TextView textView)
    {
        try
        {
            // BigDecimal accepts only a dot as decimal separator, so "" and "1,5" both throw
            // NumberFormatException and give null.
            return new BigDecimal(textView.getText().toString());
        }
        catch (final NumberFormatException e)
        {
            return null;
        }
    }

    @Nullable
    private static String formatOneDecimal(@Nullable final BigDecimal number)
    {
        return (number == null) ? null : NumberFormatter.newInstance(number, 1).get();
    }

    private void finishWithResult(final Beer beer)
    {
        // A copy of the beer holding only the removed photos, so DeleteBeerPhotosTask deletes
        // their rows and files and nothing else. This happens only after the beer has been stored.
        DeleteBeerPhotosTask.getInstance(getContentResolver())
                .execute(BeerBuilder.newInstance(beer).photos(removedPhotos).build());
        final Intent resultIntent = new Intent();
        // The caller receives the beer as saved, with its new photos marked EXISTING.
        resultIntent.putExtra(EDITED_BEER, beer);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onFinish()
    {
        // The enabled save button marks input that may be unsaved.
        if (saveBeerButton.isEnabled())
        {
            // Saving leaves through finishWithResult once the rows are stored; discarding deletes
            // the unsaved copies first.
            SaveEntityDialogue.getBuilder(this)
                    .setTitle(R.string.edit_beer_exit_title)
                    .setMessage(getString(R.string.edit_beer_save_before_exit))
                    .setOnSaveEntityListener(this::saveBeer)
                    .setOnDiscardEntityListener(view -> discard())
                    .build()
                    .show();
        }
        else
        {
            discard();
        }
    }

    /**
     * Deletes the copies of the photos that were not saved, and leaves.
     */
    private void discard()
    {
        // Only NEW photos have copies made on this screen; stored photos, including removed ones,
        // are left as they are, so discarding keeps the stored beer unchanged.
        for (final Photo photo : photos)
        {
            if (isNew(photo))
            {
                photo.getFile().getFile().delete();
            }
        }
        // Calls the base onFinish, not this override, so the save dialogue is not shown again.
        super.onFinish();
    }
}
