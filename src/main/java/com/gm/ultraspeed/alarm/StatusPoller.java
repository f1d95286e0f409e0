/*
 * Polls a Listener once per second on a java.util.Timer thread. Each tick asks isFinished, then
 * either calls onFinished and stops, or calls onContinue. The public running flag follows start
 * and stop, and the callbacks run on the timer thread, not the UI thread.
 */
package com.gm.ultraspeed.alarm;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮询任务
 * 每秒检查一次当前过程的状态
 */
public class StatusPoller {

    private Timer timer;
    public boolean running = false;

    //状态回调
    private Listener listener;

    public StatusPoller(Listener listener) {
        this.listener = listener;
    }

    public TimerTask createPollTask(){
        return new TimerTask() {
            @Override
            public void run() {
                //判断状态并执行
                if(listener.isFinished()){
                    listener.onFinished();
                    // Cancelling from inside the task is allowed: this run ends normally and no
                    // later tick fires.
                    stop();
                }else {
                    listener.onContinue();
                }
            }
        };
    }

    public void start(){
        // A new Timer is made on each start, because a cancelled Timer cannot schedule tasks
        // again.
        timer = new Timer();
        //一秒执行一次
        timer.schedule(createPollTask(), 0, 1000);
        running = true;
    }

    public void stop(){
        if(timer != null){
            timer.cancel();
        }
        running = false;
    }

    /**
     * 状态回调接口
     */
    public interface Listener{
        void onFinished();
        void onContinue();
        boolean isFinished();
    }
}
