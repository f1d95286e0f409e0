/*
 * Tests the trial-end flow through real broadcasts on Robolectric. boot() stores the purchase flag
 * and the expiry (in epoch seconds) as prefs, then sends BOOT_COMPLETED; the shadow alarm manager
 * is then checked for the alarm that was scheduled. Firing that alarm, or sending the "action_0h"
 * broadcast with its extra, starts TrialDialogActivity when the app's process is reported in the
 * foreground, and posts a notification when it is reported cached.
 */
package com.gm.ultraspeed.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.activity.StoreActivity;
import com.gm.ultraspeed.activity.TrialDialogActivity;
import com.gm.ultraspeed.util.PrefsUtils;
import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

/** The trial's end: boot reschedules the alarm, which shows the dialog or a notification. */
@RunWith(RobolectricTestRunner.class)
public class AlrmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Epoch seconds, the unit expire_in is stored in; the alarm's trigger time is in milliseconds,
     * so expected values are multiplied by 1000.
     */
    private final long now = System.currentTimeMillis() / 1000;

    private void boot(String buyed, long expireIn) {
        PrefsUtils.putPref(app, "buyed", buyed);
        PrefsUtils.putPref(app, "expire_in", "" + expireIn);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it makes the receivers run before
        // the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void inForeground(boolean foreground) {
        // The shadow reports one process with the app's package name; its importance, FOREGROUND
        // or CACHED, decides between dialog and notification in these tests.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void bootSetsTheTrialAlarmWhichOpensTheDialogOnceThenTheStore() {
        boot("0", now + 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // For expire_in = now + 3600 the alarm must fire at (now + 3600) * 1000 ms, give or take
        // one second.
        assertEquals((now + 3600) * 1000, alarm.getTriggerAtMs(), 1000);

        inForeground(true);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(TrialDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // A second action_0h with the extra starts no further activity, so the dialog opens once.
        send(new Intent("action_0h").putExtra("action_0h", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The dialog is built from the recorded intent, so it gets the same extras the receiver
        // put there.
        TrialDialogActivity shown = Robolectric.buildActivity(TrialDialogActivity.class, dialog).setup().get();
        assertEquals(app.getString(R.string.trialEndTimeAlert),
                ((TextView) shown.findViewById(R.id.content_TV)).getText().toString());
        // Clicking jump_TV starts StoreActivity from the dialog and finishes the dialog.
        shown.findViewById(R.id.jump_TV).performClick();
        assertEquals(StoreActivity.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void inTheBackgroundTheAlarmPostsANotification() {
        inForeground(false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the action_0h extra the receiver posts nothing.
        send(new Intent("action_0h"));
        assertEquals(0, shadowOf(manager).size());

        send(new Intent("action_0h").putExtra("action_0h", 0));
        // 514 is the id under which the notification is read back.
        Notification notification = shadowOf(manager).getNotification(514);
        assertEquals(app.getString(R.string.trialEndTimeNoti), shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // In the background the alarm only notifies; no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noAlarmOnceBoughtOrExpired() {
        boot("1", now + 3600);
        boot("0", now - 60);
        // Neither boot leaves an alarm: one is for a bought trial ("1"), the other for an expiry
        // 60 s in the past.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
