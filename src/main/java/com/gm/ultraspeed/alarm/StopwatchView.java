/*
 * Shows elapsed time in a TextView. A daemon Timer sends a message each second, and the Handler
 * recomputes the time since startTime and writes it as formatted seconds. stop cancels ticking but
 * leaves the last text shown.
 */
package com.gm.ultraspeed.alarm;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.gm.ultraspeed.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StopwatchView {

    private Timer timer;
    private long elapsed;
    long startTime = 0;

    /**
     * 处理计时界面的更新
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) {
                // Elapsed time comes from the wall clock, not a tick count, so late ticks cause no
                // drift; e.g. 65,400 ms passes 65 to formatDuration.
                elapsed = System.currentTimeMillis() - startTime;
                display.setText(TimeUtils.formatDuration(elapsed / 1000));
            }
        }
    };


    /**
     * Stopwatch控件的显示组件
     */
    private TextView display;

    public StopwatchView(TextView displayView) {
        this.display = displayView;
    }

    private TimerTask createTickTask(){
        return new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0x123);
            }
        };
    }

    public void stop(){
        if(timer != null){
            timer.cancel();
        }
    }

    public void start(long firstTimeStamp){
        startTime = firstTimeStamp;
        elapsed = 0;
        display.setText("00:00:00");
        timer = new Timer(true);
        // The first tick comes after one second, so the reset text stays until then.
        timer.schedule(createTickTask(), 1000, 1000);
    }
}
