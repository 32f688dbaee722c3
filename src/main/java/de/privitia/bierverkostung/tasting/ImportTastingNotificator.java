/*
 * Shows the progress of a tasting import as one notification that each update replaces.
 * getInstance checks its arguments and builds a single notification builder with icon, accent
 * colour, lights, a fixed title and a tap intent back to the calling screen. update sets the text
 * and progress bar on that builder and posts it under a fixed ID.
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
 * Updates the notification for the importing tastings.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
final class ImportTastingNotificator implements Notificator<Tasting> {

    /**
     * Differs from the beer IDs 263, 269 and the tasting export ID 264.
     */
    private static final int IMPORT_TASTING_NOTIFICATION_ID = 270;
    /**
     * Differs from the request codes 279, 280 and 281 of the other notifications.
     */
    private static final int PENDING_INTENT_ID = 282;

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Kept across updates, so the title set once in getInstance appears on every posted
     * notification.
     */
    private final NotificationCompat.Builder notificationBuilder;

    private ImportTastingNotificator(final Context context,
                                     final NotificationManager notificationManager,
                                     final NotificationCompat.Builder notificationBuilder) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.notificationBuilder = notificationBuilder;
    }

    public static ImportTastingNotificator getInstance(final Context context,
                                                       final Intent callingIntent) {
        Conditions.isNotNull(context, "context");
        Conditions.isNotNull(callingIntent, "intent");
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
        // request code; auto cancel dismisses the notification when it is tapped.
        return new ImportTastingNotificator(context,
                (NotificationManager) Conditions.isNotNull(
                        context.getSystemService(Context.NOTIFICATION_SERVICE), "NotificationManager"),
                new NotificationCompat.Builder(context)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setSmallIcon(R.drawable.bierverkostung_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                                   R.drawable.bierverkostung_logo))
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(PendingIntent.getActivity(context, PENDING_INTENT_ID,
                                callingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setContentTitle(context.getString(R.string.import_tasting_notification_title))
                        .setAutoCancel(true));
    }

    /**
     * An indeterminate update (max 0, current at least 1) names the tasting just imported; a
     * determinate one, also (0, 0) for an empty import, counts the imported tastings.
     */
    @Override
    public void update(final ProgressUpdate<Tasting> progressUpdate) {
        // Only max and current decide the text; the entity is read only in the indeterminate case.
        final int maxProgress = progressUpdate.getMaxProgress();
        final String contentText;
        // For example, max 4 gives the finished text for 4 tastings, max 0 with current 0 gives it
        // for 0, and max 0 with current 2 names the beer of the tasting just imported.
        if ((maxProgress > 0) || (progressUpdate.getCurrentProgress() == 0)) {
            contentText = context.getResources().getQuantityString(
                    R.plurals.import_tasting_notification_finished, maxProgress, maxProgress);
        } else {
            // Takes the beer name from the tasting the update carries.
            contentText = context.getString(R.string.import_tasting_notification_importing,
                    progressUpdate.getEntity().get().getBeer().getName());
        }
        // The bar uses the same max and current as the text choice and is drawn determinate.
        final Notification notification = notificationBuilder
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setProgress(maxProgress, progressUpdate.getCurrentProgress(), false)
                .build();
        // Posting under the same ID replaces the previous import notification.
        notificationManager.notify(IMPORT_TASTING_NOTIFICATION_ID, notification);
    }

}
