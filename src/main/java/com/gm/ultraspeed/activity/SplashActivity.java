/*
 * Splash screen that waits one second after each resume, then opens MainActivity and finishes
 * itself. scheduleJump starts a Timer whose task sends message 2457 from the timer thread.
 * JumpHandler receives that message on the main thread and starts the next screen.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ultraspeed.vpn1.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    private JumpHandler jumpHandler;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume creates a new handler and timer, and onPause cancels them, so only the
        // screen in front jumps, one second after its last resume.
        jumpHandler = new JumpHandler();
        scheduleJump(jumpHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled first so no new message gets posted, and then any 2457 already
        // queued is removed. This depends on onResume having set both fields.
        timer.cancel();
        jumpHandler.removeMessages(2457);
    }

    private void scheduleJump(final JumpHandler handler) {
        timer = new Timer();
        long delay = 1000;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2457);
            }
        };
        timer.schedule(timerTask, delay);
    }

    private void startMainActivity() {
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
    }

    /**
     * JumpHandler is created in onResume on the main thread, so handleMessage runs there. It
     * ignores msg.what and jumps on any message it receives.
     */
    private class JumpHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            startMainActivity();
            finish();
        }
    }
}
