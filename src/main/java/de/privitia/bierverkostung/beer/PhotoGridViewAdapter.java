/*
 * Supplies a fixed array of three photo stubs to a grid view and fills unused slots with a
 * placeholder when one is given. getView loads each slot's URI with Picasso into a square,
 * centre-cropped image and stores the stub in the view's tag. putPhoto replaces a slot and asks
 * the grid to redraw only when the photo really changes.
 */
package de.privitia.bierverkostung.beer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.privitia.bierverkostung.photo.PhotoStub;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.ObjectUtil;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The {@link BaseAdapter} implementation for a grid of photos.
 */
@AllNonnull
@NotThreadSafe
final class PhotoGridViewAdapter extends BaseAdapter {

  /**
   * Slot count; getInstance copies the initial photos into an array of this size, so more than
   * three initial photos make the copy throw.
   */
  static final byte MAX_NUMBER_PHOTOS = 3;

  private final Context context;

  private final PhotoStub[] photos;

  @Nullable
  private final PhotoStub placeholderPhoto;

  private PhotoGridViewAdapter(Context context, PhotoStub[] photos, @Nullable PhotoStub placeholderPhoto) {
    this.context = context;
    this.photos = photos;
    this.placeholderPhoto = placeholderPhoto;
  }

  public static PhotoGridViewAdapter getInstance(Context context, PhotoStub[] initialPhotos,
      @Nullable PhotoStub placeholderPhoto) {
    Conditions.isNotNull(context, "context");
    Conditions.isNotNull(initialPhotos, "initial photos");
    // A new array, so later putPhoto calls never write into the caller's array.
    PhotoStub[] photos = new PhotoStub[MAX_NUMBER_PHOTOS];
    System.arraycopy(initialPhotos, 0, photos, 0, initialPhotos.length);
    // Without a placeholder the remaining slots stay null, and getCount leaves them out.
    if (initialPhotos.length < MAX_NUMBER_PHOTOS && (placeholderPhoto != null)) {
      Arrays.fill(photos, initialPhotos.length, MAX_NUMBER_PHOTOS, placeholderPhoto);
    }
    return new PhotoGridViewAdapter(context, photos, placeholderPhoto);
  }

  @Override
  public int getCount() {
    // Counts non-null slots: with a placeholder this is always 3, and one initial photo without a
    // placeholder gives 1.
    int count = 0;
    for (PhotoStub photo : photos) {
      if (photo != null) {
        ++count;
      }
    }
    return count;
  }

  @Override
  @Nullable
  public PhotoStub getItem(int position) {
    if (position < photos.length) {
      return photos[position];
    } else {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled view is reused; a new one is created only when the grid passes none.
    ImageView imageView = (ImageView) convertView;
    if (imageView == null) {
      imageView = createSquaredImageView();
    }
    PhotoStub photo = getItem(position);
    if (photo != null) {
      // fit sizes the image to the view; tagging with the context groups these requests so they
      // can be paused or cancelled together.
      Picasso.with(context).load(photo.getUri()).fit().tag(context).into(imageView);
      // The stub is kept on the view so click handlers can tell which photo was touched.
      imageView.setTag(photo);
    }
    return imageView;
  }

  private ImageView createSquaredImageView() {
    ImageView imageView = new SquaredImageView(context);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return imageView;
  }

  public void putPhoto(int position, PhotoStub newPhoto) {
    Conditions.isNotNull(newPhoto, "new photo");
    PhotoStub oldPhoto = getItem(position);
    // An equal photo, as judged by ObjectUtil.areEqual, causes no write and no redraw.
    boolean photoChanges = !ObjectUtil.areEqual(oldPhoto, newPhoto);
    // Positions past the last slot are ignored.
    if (photoChanges && (position < photos.length)) {
      photos[position] = newPhoto;
      notifyDataSetChanged();
    }
  }

  public void setPlaceholder(int position) {
    // Without a placeholder this does nothing.
    if (placeholderPhoto != null) {
      putPhoto(position, placeholderPhoto);
    }
  }

}
