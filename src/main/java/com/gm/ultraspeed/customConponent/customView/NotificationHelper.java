/*
 * Posts and removes one notification asking the user to retry connecting; tapping it opens
 * MainActivity. Both methods use the same fixed id, so showing it again replaces the current
 * notification and cancel removes it.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.gm.ultraspeed.activity.MainActivity;
import com.ultraspeed.vpn1.R;

public class NotificationHelper
{
    private final int notificationId = 513;
    private Activity activity;
    private NotificationManager notificationManager;

    public NotificationHelper(Activity activity)
    {
        this.activity = activity;
        notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildNotification(PendingIntent intent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);

        // Auto-cancel clears the notification when it is tapped; ticker, title and text all use
        // the same retry string and the default sound plays.
        return builder.setAutoCancel(true)
                .setTicker(activity.getString(R.string.hint_retryConnect))
                .setSmallIcon(R.mipmap.notification)
                .setContentTitle(activity.getString(R.string.hint_retryConnect))
                .setContentText(activity.getString(R.string.hint_retryConnect))
                .setDefaults(Notification.DEFAULT_SOUND).setWhen(System.currentTimeMillis())
                .setContentIntent(intent).build();
    }

    public void showNotification()
    {
        Intent intent = new Intent(activity, MainActivity.class);
        // Request code 0 with no flags means repeated calls match and reuse the same PendingIntent
        // for this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);

        notificationManager.notify(notificationId, buildNotification(contentIntent));
    }

    public void cancelNotification()
    {
        notificationManager.cancel(notificationId);
    }

}
