/*
 * Shows and refreshes one system notification that reports the progress of a beer export.
 * getInstance checks its arguments, fetches the NotificationManager and prepares a single builder
 * with colour, icons, lights, priority and a tap action that opens the calling intent. Each update
 * call reuses that builder to set title, text, big-text style and a determinate progress bar, then
 * posts the result under a fixed id. Because the id never changes, every update replaces the
 * previous notification instead of adding one. The builder is shared mutable state across updates.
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
 * Provides functionality to update the notification for the exporting beer
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
final class ExportBeerNotificator implements Notificator<Beer> {

  /**
   * Fixed id given to notify, so each update overwrites the same notification; it differs from the
   * import notificator's id, so both can be shown at once.
   */
  private static final int EXPORT_BEER_NOTIFICATION_ID = 263;
  /**
   * Request code of the content PendingIntent; together with FLAG_UPDATE_CURRENT, a later instance
   * with the same code refreshes the extras of the existing pending intent.
   */
  private static final int PENDING_INTENT_ID = 279;

  private final Context context;
  private final NotificationManager notificationManager;
  /**
   * Created once and changed by every update, so values set in one update stay in the builder
   * until a later update overwrites them.
   */
  private final NotificationCompat.Builder notificationBuilder;

  private ExportBeerNotificator(Context context,
      NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder) {
    this.context = context;
    this.notificationManager = notificationManager;
    this.notificationBuilder = notificationBuilder;
  }

  public static ExportBeerNotificator getInstance(Context context, Intent callingIntent) {
    Conditions.isNotNull(context, "context");
    Conditions.isNotNull(callingIntent, "intent");
    return new ExportBeerNotificator(context,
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
    // setAutoCancel removes the notification once the user taps it, which fires the content intent
    // built from the calling intent.
    return new NotificationCompat.Builder(context)
        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        .setSmallIcon(R.drawable.bierverkostung_logo)
        .setLargeIcon(getLargeIcon(context.getResources()))
        .setDefaults(Notification.DEFAULT_LIGHTS)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(getContentIntent(context, intent)).setAutoCancel(true);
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

  /**
   * Title and text are recomputed on each call; passing false makes the bar determinate, so
   * current 3 and max 10 show a bar 30% full.
   */
  private Notification getNotification(ProgressUpdate<Beer> progressUpdate) {
    String contentText = getContentText(progressUpdate);
    return notificationBuilder.setContentTitle(getContentTitle(progressUpdate))
        .setContentText(contentText).setStyle(getStyle(contentText))
        .setProgress(progressUpdate.getMaxProgress(), progressUpdate.getCurrentProgress(), false).build();
  }

  private String getContentText(ProgressUpdate<Beer> progressUpdate) {
    int currentProgress = progressUpdate.getCurrentProgress();
    // Equal current and max count as finished, for example 5 of 5 gives the finished plural for 5,
    // and 0 of 0 is also treated as finished; in any other case the text names the beer, which the
    // update must then carry.
    if (progressUpdate.getMaxProgress() == currentProgress) {
      return context.getResources()
          .getQuantityString(R.plurals.export_beer_notification_finished, currentProgress, currentProgress);
    } else {
      Beer beer = getBeerOrThrow(progressUpdate);
      return context.getString(R.string.export_beer_notification_exporting, beer.getName());
    }
  }

  /**
   * Throws NullPointerException when the update carries no beer; it is only reached while the
   * export is still running.
   */
  private static Beer getBeerOrThrow(ProgressUpdate<Beer> progressUpdate) {
    Maybe<Beer> entity = progressUpdate.getEntity();
    if (entity.isPresent()) {
      return entity.get();
    } else {
      throw new NullPointerException("The beer which is currently exported must not be null!");
    }
  }

  /**
   * The plural form follows the total count, so max 1 selects the singular title and max 4 the
   * plural one.
   */
  private String getContentTitle(ProgressUpdate<Beer> progressUpdate) {
    int maxProgress = progressUpdate.getMaxProgress();
    return context.getResources()
        .getQuantityString(R.plurals.export_beer_notification_title, maxProgress, maxProgress);
  }

  /**
   * BigTextStyle lets a long content text wrap when the notification is expanded instead of being
   * cut off.
   */
  private static NotificationCompat.Style getStyle(CharSequence text) {
    return new NotificationCompat.BigTextStyle().bigText(text);
  }

  private void updateNotification(Notification notification) {
    notificationManager.notify(EXPORT_BEER_NOTIFICATION_ID, notification);
  }

}
