/*
 * Drives MainActivity through the shared steps of ScreenSteps, which give each test a fresh device
 * serial and poll the main looper until the backend's replies arrive. Each test first builds the
 * main screen with main(), which returns only once registration has filled the drawer header. It
 * then checks what that registration or a later login produced: the header's id and countdown, the
 * push token recorded by BackendServer, the trial-end alarm with its notification and dialog, and
 * the update dialog with its two channel-specific actions. Order matters within a test, since
 * started activities are taken one at a time from the application's shadow queue.
 */
package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.gm.ultraspeed.util.PrefsUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/** The main screen's header, its trial dialog, push token and the update offered at launch. */
public class MainScreenTest extends ScreenSteps {

    @Test
    public void deviceRegistrationFillsHeader() throws Exception {
        // main() waits until the header's user id text is non-empty, so the device_id pref read
        // next has already been stored by registration.
        MainActivity m = main().get();
        assertEquals("U" + PrefsUtils.getPref(app, "device_id"), userId(m).getText().toString());
        // The countdown reads hours:minutes:seconds; for example "23:59:45" gives 23*3600 + 59*60
        // + 45 = 86385 seconds.
        String[] hms = text(m, R.id.remainTime).split(":");
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // A full day of 86400 seconds is the ceiling, and up to 30 seconds may pass between
        // registration and this read.
        assertTrue(left + " s left", left > 86400 - 30 && left <= 86400); // trial.seconds
        View addTime = m.findViewById(R.id.addTime);
        assertEquals(View.VISIBLE, addTime.getVisibility());
        // Clicking add-time starts the store; untilStarted() returns the first activity queued
        // after setup.
        addTime.performClick();
        assertEquals(StoreActivity.class.getName(), untilStarted().getComponent().getClassName());
    }

    @Test
    public void pushTokenReported() throws Exception {
        main();
        String deviceId = PrefsUtils.getPref(app, "device_id");
        // The condition is re-evaluated on each looper pass, because the token reaches the backend
        // from another thread.
        until(() -> FirebaseInstanceId.getInstance().getToken().equals(BackendServer.pushToken(deviceId)));
    }

    @Test
    public void tokenGetsUserAndResumeRefreshes() throws Exception {
        ActivityController<MainActivity> c = main();
        String email = account();
        // The login runs on the device that main() registered; the method reference lets until
        // poll isFinishing until the server accepts it.
        until(login(email, PW)::isFinishing);
        // Pausing and resuming makes the screen fetch the user again, so the header's device id
        // gives way to the account's email.
        c.pause().resume();
        until(() -> email.equals(userId(c.get()).getText().toString()));
        // Once the account is expired on the server, the next resume must show a zero countdown.
        BackendServer.expireAccount(email);
        c.pause().resume();
        until(() -> "00:00:00".equals(text(c.get(), R.id.remainTime)));
    }

    @Test
    public void trialEndShowsDialogOnce() throws Exception {
        ActivityController<MainActivity> c = main();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        // The alarm should fire at the expire_in pref converted from seconds to milliseconds,
        // within a two-second tolerance.
        assertEquals(Long.parseLong(PrefsUtils.getPref(app, "expire_in")) * 1000, end.getTriggerAtMs(), 2000);
        // The trial ends with the app in the background: the alarm leaves a notification.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached importance makes the app's only listed process look backgrounded to code that
        // asks ActivityManager for running processes.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        alarms.fireAlarm(end);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        until(() -> shadowOf(notifications).size() == 1);
        // Back on the main screen, the refresh opens the dialog in its place, then never again.
        c.pause().resume();
        // The dialog's start is the first one queued after the trial ended, and showing it clears
        // the pending notification.
        assertEquals(TrialDialogActivity.class.getName(), untilStarted().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
        // Clearing the header lets the wait below detect that the next resume's refresh has
        // finished, after which no second activity may have been started.
        userId(c.get()).setText("");
        c.pause().resume();
        until(() -> userId(c.get()).length() > 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Dialog updateDialog() throws InterruptedException {
        // Both the dialog and its updateNow view are required, because while the update check is
        // in flight the latest dialog may be a different one.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.updateNow) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The title must end with the offered version number.
        assertTrue(((TextView) d.findViewById(R.id.updateTitle)).getText().toString().endsWith(" 1.1.0"));
        // the stand-in's update.log, in a gzipped reply read in chunks that split its characters
        assertEquals("1. 优化了连接速度。\n2. 优化了商店页面。\n3. 优化了帐户页面。\n4. 修复了已知问题。",
                ((TextView) d.findViewById(R.id.updateLog)).getText().toString());
        return d;
    }

    @Test
    public void updateOpensMarketOnGoogleChannel() throws Exception {
        main();
        updateDialog().findViewById(R.id.updateNow).performClick();
        Intent market = untilStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only the details?id= part of the store URI is checked, not the package that follows it.
        assertTrue(market.getDataString(), market.getDataString().contains("details?id="));
    }

    @Test
    public void updateDownloadsAndInstallsOnChinaChannel() throws Exception {
        // On this channel the update is downloaded to external storage, so write permission is
        // granted before the screen starts.
        channel("c_s_zhongguo");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // an earlier screen's dialog, left open, hears nothing of the next screen's download
        main();
        updateDialog();
        // Forgetting the first screen's dialog makes the updateDialog() call below find the second
        // screen's dialog instead.
        ShadowDialog.reset();
        main();
        updateDialog().findViewById(R.id.updateNow).performClick();
        Intent install = untilStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data points at the downloaded file, whose content begins with the
        // app name and the new version.
        assertTrue(Files.readString(Path.of(install.getData().getPath())).startsWith("UltraSpeed 1.1.0 "));
    }
}
