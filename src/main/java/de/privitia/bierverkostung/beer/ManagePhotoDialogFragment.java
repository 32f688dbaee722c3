/*
 * Dialog offering up to four photo actions: pick an image, take one with the camera, deselect and
 * delete. A button is made visible and wired only when the Builder was given its listener. Picking
 * and capturing start activities for a result; onActivityResult dismisses the dialog and hands the
 * resulting URI to the matching listener. For capturing, a temporary file in the external cache is
 * created first, and its URI is kept in capturedPhotoUri between the click and the result.
 * Deselect and delete dismiss the dialog straight away and call their listener with null.
 */
package de.privitia.bierverkostung.beer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.Toaster;
import de.privitia.java.util.Acceptor;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.RandomStringProvider;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@linkplain DialogFragment} that allows to select a photo from device storage or to make
 * a photo by the device camera, or to delete the photo.
 */
@AllNonnull
@NotThreadSafe
public final class ManagePhotoDialogFragment extends DialogFragment {

  /**
   * Request codes that tell the two kinds of activity result apart in onActivityResult.
   */
  private static final int SELECT_PHOTO = 138;
  private static final int CAPTURE_PHOTO = 158;

  /**
   * Each listener stays null unless the Builder set it; a null listener leaves its button neither
   * made visible nor wired.
   */
  @Nullable
  private Acceptor<Uri> onPhotoSelectedListener = null;

  @Nullable
  private Acceptor<Uri> onPhotoCapturedListener = null;

  @Nullable
  private Acceptor<Void> onDeselectPhotoListener = null;

  @Nullable
  private Acceptor<Void> onDeletePhotoListener = null;

  /**
   * Assigned in onCreateDialog; the click handlers and onActivityResult dismiss through it, so
   * they rely on onCreateDialog having run first.
   */
  private Dialog dialog = null;

  /**
   * Set when the camera is started and read when its result comes back; cleared after a successful
   * capture.
   */
  @Nullable
  private Uri capturedPhotoUri = null;

  public static Builder getBuilder() {
    return new Builder();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The buttons are wired before the dialog is built; the negative button only dismisses.
    View view = initView();
    initViewElements(view);
    dialog = new AlertDialog.Builder(getActivity()).setView(view)
        .setNegativeButton(R.string.add_photo_dialogue_negative_button, (d, id) -> d.dismiss())
        .create();
    return dialog;
  }

  private View initView() {
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the AlertDialog supplies the container through setView.
    return inflater.inflate(R.layout.add_photo_dialog, null);
  }

  private void initViewElements(View view) {
    if (onPhotoSelectedListener != null) {
      initSelectPhotoButton(view);
    }
    if (onPhotoCapturedListener != null) {
      initCapturePhotoButton(view);
    }
    if (onDeselectPhotoListener != null) {
      // The dialog is dismissed before the listener runs; a Void listener can only receive null.
      initButton(view, R.id.add_photo_dialogue_deselect_photo_button, clickedView -> {
        dialog.dismiss();
        onDeselectPhotoListener.accept(null);
      });
    }
    if (onDeletePhotoListener != null) {
      initButton(view, R.id.add_photo_dialogue_delete_photo_button, clickedView -> {
        dialog.dismiss();
        onDeletePhotoListener.accept(null);
      });
    }
  }

  private void initSelectPhotoButton(View view) {
    initButton(view, R.id.add_photo_dialogue_select_photo_button, clickedView -> {
      // ACTION_PICK limited to the image MIME type; the chosen item's URI comes back through
      // data.getData() in onActivityResult.
      Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
      pickPhotoIntent.setType("image/*");
      // Started from the fragment, so the result is delivered to this fragment's onActivityResult
      // with SELECT_PHOTO.
      startActivityForResult(pickPhotoIntent, SELECT_PHOTO);
    });
  }

  private void initCapturePhotoButton(View view) {
    initButton(view, R.id.add_photo_dialogue_capture_photo_button, new PhotoTaker());
  }

  private static void initButton(View view, @IdRes int buttonId, View.OnClickListener clickListener) {
    Button button = view.findViewById(buttonId);
    // Buttons become visible only through this method.
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(clickListener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On success the dialog is closed and the request code decides the listener. A capture result
    // uses the URI stored at click time, where the camera was told to write, rather than anything
    // in data.
    if (Activity.RESULT_OK == resultCode) {
      dialog.dismiss();
      if (SELECT_PHOTO == requestCode) {
        Uri photoUri = data.getData();
        onPhotoSelectedListener.accept(photoUri);
      } else if (CAPTURE_PHOTO == requestCode && capturedPhotoUri != null) {
        onPhotoCapturedListener.accept(capturedPhotoUri);
        // Cleared so that a later result cannot hand the same URI on again.
        capturedPhotoUri = null;
      }
    } else if (CAPTURE_PHOTO == requestCode && capturedPhotoUri != null) {
      // A content URI's path is not the file's, so the file is found by name, as EditBeerActivity does.
      new File(getContext().getExternalCacheDir(), capturedPhotoUri.getLastPathSegment()).delete();
    }
  }

  /**
   * Camera click handler; it writes capturedPhotoUri of the enclosing fragment and starts the
   * camera from it.
   */
  @NotThreadSafe
  private final class PhotoTaker implements View.OnClickListener {

    private final Context context;

    private PhotoTaker() {
      // The context is taken once, when the capture button is wired in onCreateDialog.
      this.context = getContext();
    }

    @Override
    public void onClick(View view) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // resolveActivity returns null when no app handles image capture; the click then does
      // nothing.
      if (null != intent.resolveActivity(context.getPackageManager())) {
        String randomFileName = RandomStringProvider.getInstance().get();
        File photoFile = tryToCreateIntermediaryPhotoFile(randomFileName);
        // Null means the file could not be created and a toast was already shown, so the camera is
        // not started.
        if (null != photoFile) {
          capturedPhotoUri = getCapturedPhotoUri(photoFile);
          // EXTRA_OUTPUT makes the camera app write the full image to this URI.
          intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedPhotoUri);
          startActivityForResult(intent, CAPTURE_PHOTO);
        }
      }
    }

    private Uri getCapturedPhotoUri(File photoFile) {
      // Below Android N a file URI is passed; from N on a file URI in an intent is refused, so a
      // content URI from FileProvider is used, and its authority must match the provider declared
      // for the app.
      if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
        return Uri.fromFile(photoFile);
      } else {
        return FileProvider.getUriForFile(getContext(), "de.privitia.bierverkostung.provider.files", photoFile);
      }
    }

    @Nullable
    private File tryToCreateIntermediaryPhotoFile(String randomFileName) {
      try {
        return createIntermediaryPhotoFile(randomFileName);
      } catch (IOException e) {
        Toaster.showLong(context, "Failed to create intermediary photo file!");
        return null;
      }
    }

    private File createIntermediaryPhotoFile(String randomFileName) throws IOException {
      // File.createTempFile adds characters to the random prefix so that the name is unique; if
      // getExternalCacheDir returns null, the default temporary directory is used.
      return File.createTempFile(randomFileName, ".jpg", context.getExternalCacheDir());
    }

  }

  /**
   * Collects the optional listeners; any left unset stays null, which hides the related action in
   * the built fragment.
   */
  @AllNonnull
  @NotThreadSafe
  static final class Builder {

    @Nullable
    private Acceptor<Uri> onPhotoSelectedListener = null;

    @Nullable
    private Acceptor<Uri> onPhotoCapturedListener = null;

    @Nullable
    private Acceptor<Void> onPhotoDeselectListener = null;

    @Nullable
    private Acceptor<Void> onDeletePhotoListener = null;

    private Builder() {
    }

    public Builder withOnPhotoSelectedListener(Acceptor<Uri> onPhotoSelectedListener) {
      // A null selection listener is rejected here.
      validateOnPhotoSelectedListener(onPhotoSelectedListener);
      this.onPhotoSelectedListener = onPhotoSelectedListener;
      return this;
    }

    private static void validateOnPhotoSelectedListener(Acceptor<Uri> onPhotoSelectedListener) {
      Conditions.isNotNull(onPhotoSelectedListener, "onPhotoSelectedListener");
    }

    public Builder withOnPhotoCapturedListener(Acceptor<Uri> onPhotoCapturedListener) {
      // Unlike the other setters this accepts null, which leaves the capture button hidden.
      this.onPhotoCapturedListener = onPhotoCapturedListener;
      return this;
    }

    public Builder withOnPhotoDeselectListener(Acceptor<Void> onPhotoDeselectListener) {
      this.onPhotoDeselectListener = Conditions.isNotNull(onPhotoDeselectListener, "on photo deselect listener");
      return this;
    }

    public Builder withOnDeletePhotoListener(Acceptor<Void> onDeletePhotoListener) {
      this.onDeletePhotoListener = Conditions.isNotNull(onDeletePhotoListener, "on delete photo listener");
      return this;
    }

    /**
     * Each call returns a new fragment holding the listeners set so far.
     */
    public ManagePhotoDialogFragment build() {
      ManagePhotoDialogFragment fragment = new ManagePhotoDialogFragment();
      fragment.onPhotoSelectedListener = onPhotoSelectedListener;
      fragment.onPhotoCapturedListener = onPhotoCapturedListener;
      fragment.onDeselectPhotoListener = onPhotoDeselectListener;
      fragment.onDeletePhotoListener = onDeletePhotoListener;
      return fragment;
    }

  }

}
