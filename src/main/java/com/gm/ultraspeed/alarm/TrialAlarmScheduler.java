/*
 * Sets an exact wakeup alarm for the moment a trial expires. scheduleExpiry reads the purchase
 * flag and the expiry from preferences. For non-buyers it turns the expiry into a delay in
 * milliseconds. scheduleAlarm hands that delay to AlarmManager as an RTC_WAKEUP broadcast with
 * action action_0h and an extra action_0h of 0.
 */
package com.gm.ultraspeed.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gm.ultraspeed.util.PrefsUtils;

import java.util.Calendar;

/**
 * 试用期到期提醒
 * 使用AlarmManager，在后台触发
 */
public class TrialAlarmScheduler {

    private Context context;

    public TrialAlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * 发送广播让receiver来处理
     * @param delay 距离触发的毫秒数
     * @param hour 随广播传递的 action_0h 值
     * @param action 广播的action
     */
    private void scheduleAlarm(long delay, int hour, String action) {
        Intent intent = new Intent();
        intent.putExtra("action_0h", hour);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        //使用广播将任务交给receiver处理
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        //毫秒数
        cal.add(Calendar.MILLISECOND, (int) delay);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * 向系统注册到期时刻的定时任务，即到期提醒
     */
    public void scheduleExpiry() {
        String buyed = PrefsUtils.getPrefWithDefault(context, "buyed", "0");
        String expiry = PrefsUtils.getPrefWithDefault(context, "expire_in", "0");
        // Both preferences default to "0". With nothing stored, the trial path runs with expiry 0,
        // the delta goes negative and no alarm is set. A non-numeric value throws
        // NumberFormatException.
        if (buyed != null && Integer.parseInt(buyed) != 1) {
            //以下是体验客户，体验到期时提示
            Log.d("TrialTimer", "是试用");
            // expire_in is read as seconds since the epoch; e.g. an expiry 90 seconds ahead gives
            // a delta of about 90,000 ms.
            long expiryDelta = Long.parseLong(expiry) * 1000 - System.currentTimeMillis();
            Log.d("TrialTimer", "距离到期剩余(ms)：" + expiryDelta);
            // An expiry already in the past schedules nothing.
            if (expiryDelta >= 0) {
                Log.d("TrialTimer", "schedule 0h");
                scheduleAlarm(expiryDelta, 0, "action_0h");
            }
        } else {
            Log.d("TrialTimer", "不是试用或未获取到服务器信息，不开启弹框");
        }
    }
}
