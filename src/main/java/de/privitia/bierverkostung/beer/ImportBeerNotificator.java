/*
 * Shows and refreshes one system notification that reports the progress of a beer import.
 * getInstance checks its arguments, fetches the NotificationManager and prepares a single builder
 * with accent colour, icons, lights, a fixed title and a tap action that opens the calling intent.
 * Each update call reuses that builder, setting only text, big-text style and a determinate
 * progress bar, and posts the notification under a fixed id so that it replaces the previous one.
 * Which text is shown depends on the maximum progress and, in one case, on the current progress.
 */
package de.privitia.bierverkostung.beer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.Notificator;
import de.privitia.bierverkostung.common.ProgressUpdate;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Maybe;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Provides functionality to update the notification for the importing beer.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
final class ImportBeerNotificator implements Notificator<Beer> {

  /**
   * Fixed id given to notify, so each update overwrites the same import notification; it differs
   * from the export notificator's id.
   */
  private static final int IMPORT_BEER_NOTIFICATION_ID = 269;
  /**
   * Request code of the content PendingIntent; with FLAG_UPDATE_CURRENT, a later instance using
   * this code refreshes the existing pending intent's extras.
   */
  private static final int PENDING_INTENT_ID = 280;

  private final Context context;
  private final NotificationManager notificationManager;
  /**
   * Created once and changed by every update; the title set at creation is never changed
   * afterwards.
   */
  private final NotificationCompat.Builder notificationBuilder;

  private ImportBeerNotificator(Context context,
      NotificationManager notificationManager,
      NotificationCompat.Builder notificationBuilder) {
    this.context = context;
    this.notificationManager = notificationManager;
    this.notificationBuilder = notificationBuilder;
  }

  public static ImportBeerNotificator getInstance(Context context, Intent callingIntent) {
    Conditions.isNotNull(context, "context");
    Conditions.isNotNull(callingIntent, "intent");
    return new ImportBeerNotificator(context,
        getNotificationManager(context),
        getNotificationBuilder(context, callingIntent));
  }

  private static NotificationManager getNotificationManager(Context context) {
    // getSystemService can return null, so a missing notification service is reported here rather
    // than at the first notify.
    return (NotificationManager) Conditions.isNotNull(context.getSystemService(Context.NOTIFICATION_SERVICE),
        "NotificationManager");
  }

  private static NotificationCompat.Builder getNotificationBuilder(Context context, Intent intent) {
    // Unlike the export builder, the title is fixed here because no update changes it;
    // setAutoCancel removes the notification when it is tapped.
    return new NotificationCompat.Builder(context)
        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
        .setSmallIcon(R.drawable.bierverkostung_logo).setLargeIcon(getLargeIcon(context.getResources()))
        .setDefaults(Notification.DEFAULT_LIGHTS)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(getContentIntent(context, intent))
        .setContentTitle(context.getString(R.string.import_beer_notification_title)).setAutoCancel(true);
  }

  private static Bitmap getLargeIcon(Resources resources) {
    return BitmapFactory.decodeResource(resources, R.drawable.bierverkostung_logo);
  }

  private static PendingIntent getContentIntent(Context context, Intent intent) {
    // FLAG_UPDATE_CURRENT keeps one pending intent for this request code and replaces its extras
    // with those of the newest intent.
    return PendingIntent.getActivity(context, PENDING_INTENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void update(ProgressUpdate<Beer> progressUpdate) {
    updateNotification(getNotification(Conditions.isNotNull(progressUpdate, "progress update")));
  }

  private Notification getNotification(ProgressUpdate<Beer> progressUpdate) {
    String contentText = getContentText(progressUpdate);
    // No title is set here, so the one from the builder stays; false makes the progress bar
    // determinate.
    return notificationBuilder.setContentText(contentText).setStyle(getStyle(contentText))
        .setProgress(progressUpdate.getMaxProgress(), progressUpdate.getCurrentProgress(), false)
        .build();
  }

  private String getContentText(ProgressUpdate<Beer> progressUpdate) {
    int maxProgress = progressUpdate.getMaxProgress();
    // The finished plural, counted by max, is chosen whenever max is above zero, or when max and
    // current are both 0; for example max 4 with current 1 gives the finished text for 4. The text
    // naming the beer is only reached for a negative max, or max 0 with a nonzero current, and the
    // beer must then be present.
    if ((maxProgress > 0) || ((maxProgress == 0) && (progressUpdate.getCurrentProgress() == 0))) {
      return context.getResources()
          .getQuantityString(R.plurals.import_beer_notification_finished, maxProgress, maxProgress);
    } else {
      Beer beer = getBeerOrThrow(progressUpdate);
      return context.getString(R.string.import_beer_notification_importing, beer.getName());
    }
  }

  /**
   * Throws NullPointerException when the update carries no beer.
   */
  private static Beer getBeerOrThrow(ProgressUpdate<Beer> progressUpdate) {
    Maybe<Beer> entity = progressUpdate.getEntity();
    if (entity.isPresent()) {
      return entity.get();
    } else {
      throw new NullPointerException("The beer which is currently imported must not be null!");
    }
  }

  /**
   * BigTextStyle lets a long content text wrap when the notification is expanded.
   */
  private static NotificationCompat.Style getStyle(CharSequence text) {
    return new NotificationCompat.BigTextStyle().bigText(text);
  }

  private void updateNotification(Notification notification) {
    notificationManager.notify(IMPORT_BEER_NOTIFICATION_ID, notification);
  }

}
