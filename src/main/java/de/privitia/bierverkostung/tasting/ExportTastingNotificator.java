/*
 * Shows the progress of a tasting export as one notification that each update replaces.
 * getInstance checks its arguments and sets up a single notification builder with icon, colour,
 * lights and a tap intent back to the calling screen. update then fills that same builder with a
 * title, a text and a progress bar taken from the progress report, and posts the result under a
 * fixed ID.
 */
package de.privitia.bierverkostung.tasting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.Notificator;
import de.privitia.bierverkostung.common.ProgressUpdate;
import de.privitia.java.util.Conditions;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Updates the notification for the exporting tastings.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
final class ExportTastingNotificator implements Notificator<Tasting> {

    /**
     * Differs from the beer IDs 263 and 269, so tasting and beer notifications can be shown side
     * by side; every update replaces the one tasting export notification.
     */
    private static final int EXPORT_TASTING_NOTIFICATION_ID = 264;
    /**
     * Differs from the request codes 279, 280 and 282 of the other notifications.
     */
    private static final int PENDING_INTENT_ID = 281;

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Shared by every update, so each build carries the settings made in getInstance plus the last
     * values set in update.
     */
    private final NotificationCompat.Builder notificationBuilder;

    private ExportTastingNotificator(final Context context,
                                     final NotificationManager notificationManager,
                                     final NotificationCompat.Builder notificationBuilder) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.notificationBuilder = notificationBuilder;
    }

    public static ExportTastingNotificator getInstance(final Context context,
                                                       final Intent callingIntent) {
        Conditions.isNotNull(context, "context");
        Conditions.isNotNull(callingIntent, "intent");
        // FLAG_UPDATE_CURRENT lets a later instance refresh the extras of the pending intent with
        // the same request code; auto cancel removes the notification when it is tapped.
        return new ExportTastingNotificator(context,
                (NotificationManager) Conditions.isNotNull(
                        context.getSystemService(Context.NOTIFICATION_SERVICE), "NotificationManager"),
                new NotificationCompat.Builder(context)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setSmallIcon(R.drawable.bierverkostung_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                                   R.drawable.bierverkostung_logo))
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(PendingIntent.getActivity(context, PENDING_INTENT_ID,
                                callingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true));
    }

    /**
     * Current equal to max means the export is finished; before that the update must carry the
     * tasting that has just been exported.
     */
    @Override
    public void update(final ProgressUpdate<Tasting> progressUpdate) {
        final int currentProgress = progressUpdate.getCurrentProgress();
        final int maxProgress = progressUpdate.getMaxProgress();
        final String contentText;
        // For example, max 5 and current 5 give the finished text with the count 5, while current
        // 2 of 5 gives the exporting text with the tasting's beer name.
        if (maxProgress == currentProgress) {
            contentText = context.getResources().getQuantityString(
                    R.plurals.export_tasting_notification_finished, currentProgress, currentProgress);
        } else {
            // Takes the beer name of the tasting carried by the update.
            contentText = context.getString(R.string.export_tasting_notification_exporting,
                    progressUpdate.getEntity().get().getBeer().getName());
        }
        // The title's plural is chosen by the total count, so it stays the same while max does;
        // the bar is determinate and shows current of max.
        final Notification notification = notificationBuilder
                .setContentTitle(context.getResources().getQuantityString(
                        R.plurals.export_tasting_notification_title, maxProgress, maxProgress))
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setProgress(maxProgress, currentProgress, false)
                .build();
        // Posting under the same ID replaces the shown notification instead of adding another one.
        notificationManager.notify(EXPORT_TASTING_NOTIFICATION_ID, notification);
    }

}
