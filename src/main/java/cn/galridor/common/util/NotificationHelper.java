package cn.galridor.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Builds and posts the app's notifications, all on one channel (created on API 26+).
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "xuxukou";
    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Posts a notification under the given id; a tap opens the intent and clears it.
     */
    public void showNotification(int id, int iconRes, String title, String text, PendingIntent intent) {
        Notification notification = builder(iconRes, title, text, intent).setAutoCancel(true).build();
        manager.notify(id, notification);
    }

    /**
     * The ongoing notification a foreground service shows; icon 0 means the app icon.
     */
    public Notification createForegroundNotification(int iconRes, String title, String text, PendingIntent intent) {
        return builder(iconRes, title, text, intent).setOngoing(true).build();
    }

    private NotificationCompat.Builder builder(int iconRes, String title, String text, PendingIntent intent) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes != 0 ? iconRes : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis());
    }
}
