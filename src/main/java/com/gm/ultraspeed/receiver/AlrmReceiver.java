/*
 * Reacts to two kinds of broadcast: after device boot it asks TrialAlarmScheduler to schedule the
 * trial expiry alarm again, and for a broadcast carrying the int extra "action_0h" it stores that
 * value in preferences and alerts the user. If the app is in the foreground, TrialDialogActivity
 * is started at most once, guarded by the "has_show_dialog" preference; otherwise a notification
 * that opens MainActivity is posted. getNotificationText and getAlertText map the value to the
 * text shown.
 */
package com.gm.ultraspeed.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.activity.TrialDialogActivity;
import com.gm.ultraspeed.alarm.TrialAlarmScheduler;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.gm.ultraspeed.util.PrefsUtils;
import com.ultraspeed.vpn1.R;

/**
 * Receives boot completed and trial alarm messages. When the device boots,
 * the alarm is set again because alarms are lost when the device reboots.
 * AlrmReceiver extends BroadcastReceiver
 *
 */
public class AlrmReceiver extends BroadcastReceiver {

	/**
	 * Set in the background branch of onReceive just before showNotification, which depends on it
	 * already being assigned.
	 */
	private NotificationManager notificationManager;

	/**
	 * The id chooses the ticker and body text through getNotificationText; auto-cancel removes the
	 * notification once it is tapped.
	 */
	private Notification buildNotification(Context context, int id, PendingIntent pendingIntent) {
		return new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				.setTicker(AlrmReceiver.getNotificationText(context, id))
				.setSmallIcon(R.mipmap.notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(AlrmReceiver.getNotificationText(context, id))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.build();
	}

	/**
	 * Only 0 has text: 0 yields the trialEndTimeNoti string, and any other value yields an empty
	 * string.
	 */
	public static String getNotificationText(Context context, int action_hour) {
		String result = "";
		switch (action_hour){
			case 0:
				result = context.getString(R.string.trialEndTimeNoti);
				break;

			default:
		}
		return result;
	}

	/**
	 * Same mapping as getNotificationText, but returns the trialEndTimeAlert string for 0.
	 */
	public static String getAlertText(Context context, int action_hour) {
		String result = "";
		switch (action_hour){
			case 0:
				result = context.getString(R.string.trialEndTimeAlert);
				break;
			default:
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d("AlrmReceiver", "监听到重启，重新设置闹钟");
			new TrialAlarmScheduler(context).scheduleExpiry();
		} else {
			// -1 marks a broadcast without the extra, and such a broadcast is ignored.
			int action_hour = intent.getIntExtra("action_0h", -1);
			if (action_hour != -1) {

				PrefsUtils.putPref(context, "action_0h", action_hour + "");

				if (AppInfoUtils.isAppInForeground(context)) {
					Log.d("AlrmReceiver", "前台");
					String hasExpire = PrefsUtils.getPrefWithDefault(context, "action_0h", "-1");
						if(hasExpire.equals("-1")) {
							return;
						}
					String hasShow = PrefsUtils.getPrefWithDefault(context, "has_show_dialog", "false");
					if(!hasShow.equals("true")){
						Intent dialogIntent = new Intent(context, TrialDialogActivity.class);
						// Required because a receiver's context is not an activity, so the dialog
						// must be started in its own task.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(dialogIntent);
						PrefsUtils.putPref(context, "has_show_dialog", "true");
					}
				} else {
						Log.d("AlrmReceiver", "后台");
						notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// Cancelling id 514 before notifying with the same id means only one trial
						// notification is shown.
						notificationManager.cancel(514);
						showNotification(context, action_hour);
				}
			}
		}
	}
	private void showNotification(Context context, int status) {
		Intent resultIntent = new Intent(context, MainActivity.class);
		// Forwards the value to MainActivity under the same "action_0h" key.
		resultIntent.putExtra("action_0h", status);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		Notification notification =
				buildNotification(context, status, pendingIntent);
		notificationManager.notify(514, notification);
	}

}
