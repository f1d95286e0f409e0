/*
 * Plays a repeating ripple near an anchor view by cycling a fixed set of ImageViews added to
 * rootFL. start sets the running flag and launches a worker thread that posts one message per
 * frame. Each message makes the handler reveal the next frame and run its scale-and-fade set. When
 * a frame's animation ends, the listener hides it and starts a new cycle once every frame has been
 * started and the flag is still set. stop clears the flag so no new cycle begins, and resume
 * starts a cycle only while the flag is set.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ultraspeed.vpn1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ripple effect: frameCount ImageViews over the anchorViewId view, each scaled 1 to 5 and faded 0.2
 * to 0 over 2 s. A background thread staggers them; a UI-thread Handler starts each one.
 */
public class RippleAnim implements Runnable {

    private Activity activity;

    /**
     * Advanced by the handler and reset to 0 by startThread at each cycle.
     */
    private int currentFrame; //当前帧下标
    /**
     * Set to 2 before setupFrames builds the frames, then re-read from the frame list at each
     * cycle.
     */
    private int frameCount; //总帧数
    private List<ImageView> frameImages; //帧动画切换图片
    private int bgResId;//帧动画Bg
    private float startScale, endScale, startAlpha, endAlpha; //动画初始效果
    private long scaleDuration, alphaDuration; //动画执行时间
    private boolean running; //动画开启关闭
    private Thread animThread; //线程
    private int anchorViewId; //定位参照View的ID

    public RippleAnim(Activity activity, int bgResId, int anchorViewId) {
        this.frameImages = new ArrayList<ImageView>();
        this.running = false;
        this.activity = activity;
        this.bgResId = bgResId;
        this.anchorViewId = anchorViewId;
        this.frameCount = 2;  //初始帧数为2
        this.startScale = 1;
        this.endScale = 5;
        this.startAlpha = 0.2F;
        this.endAlpha = 0F;
        this.scaleDuration = 2000L;
        this.alphaDuration = 2000L;
        setupFrames(); //设置帧动画
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds this object, so
     * construction has to happen on the UI thread, where views may be changed. The message code is
     * not read.
     */
    private Handler animHandler = new Handler() { //定义Handler来操作每一帧
        public void handleMessage(Message msg) {
            // Each message starts the frame at currentFrame and advances it. A message arriving
            // past the last frame lands in the catch, which resets currentFrame to 0.
            try {
                frameImages.get(currentFrame).setVisibility(View.VISIBLE); //将ImageView显示为可见状态
                frameImages.get(currentFrame).startAnimation(createFrameAnimation(frameImages.get(currentFrame)));
                currentFrame += 1; //切换下一帧
            } catch (IndexOutOfBoundsException e) {
                currentFrame = 0;
                e.printStackTrace();
            }
        }
    };

    /**
     * Both parts play once on the set's timeline. Pivots at 0.5 of the view's own size make the
     * ripple grow from its centre, and AnimationSet(false) lets each part keep its own
     * interpolator.
     */
    private AnimationSet createFrameAnimation(final View frame) {
        ScaleAnimation scale = 
        new ScaleAnimation(this.startScale, this.endScale, this.startScale, this.endScale,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(this.scaleDuration);
        scale.setRepeatCount(0); //不重复
        scale.setRepeatMode(Animation.RESTART); //定义动画重复时的播放方式
        AlphaAnimation alpha = 
        new AlphaAnimation(this.startAlpha, this.endAlpha);
        alpha.setDuration(this.alphaDuration);
        alpha.setRepeatCount(0);
        alpha.setRepeatMode(Animation.RESTART);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                frame.setVisibility(View.GONE); //将ImageView显示为不可见状态
                // Restart test: with two frames, messages at about 250 ms and 500 ms leave
                // currentFrame at 2. A frame ending after that starts a new cycle if running is
                // still true; after stop, the frames finish and stay hidden.
                if (currentFrame == frameCount && running) {
                    startThread(); //循环执行
                }

            }
        });
        return animationSet;
    }

    /**
     * The running flag prevents a second call to start from launching another worker thread.
     */
    private void startIfNotRunning() {
        if (!this.running) {
            this.running = true;
            startThread();
        }
    }

    /**
     * A Thread can be started only once, so each cycle creates a new one. currentFrame is reset so
     * the handler begins again at frame 0.
     */
    private void startThread() {
        this.currentFrame = 0;
        this.frameCount = this.frameImages.size();
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    /**
     * Clearing running is what ends the loop: onAnimationEnd no longer calls startThread, and
     * frames already playing run to completion.
     */
    private void stopIfRunning() {
        if (this.running) {
            clearFrames();
            this.running = false;
        }
    }

    private void clearFrames() {
    }

    private View setupFrames() {
        int i = 0;
        // rootFL must be a RelativeLayout or the cast throws. The anchorViewId view must be laid
        // out already, or its window location is 0,0. All frames share one LayoutParams.
        RelativeLayout container = (RelativeLayout) this.activity.findViewById(R.id.rootFL);
        View smallBg = this.activity.findViewById(this.anchorViewId);
        int[] locations = new int[2];
        // The anchor's position is read once, at construction; the frames do not follow the anchor
        // if it moves later.
        smallBg.getLocationInWindow(locations);

        Rect frame = new Rect();
        this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Drawable bgDrawable = this.activity.getResources().getDrawable(this.bgResId);
        int imgW = bgDrawable.getIntrinsicWidth();
        int imgH = bgDrawable.getIntrinsicHeight();
        RelativeLayout.LayoutParams lp =
            new RelativeLayout.LayoutParams(imgW, imgH);
        // Only the left and top margins are set, taken from the anchor's window coordinates.
        lp.setMargins(locations[0], locations[1], 0, 0);

        for (; i < this.frameCount; ++i) {
            ImageView frameImage = new ImageView(this.activity);
            frameImage.setImageResource(this.bgResId);
            frameImage.setLayoutParams(lp);
            frameImage.setVisibility(View.GONE); //将ImageView设置为不可见
            this.frameImages.add(frameImage);
            container.addView(frameImage);
        }

        return container;
    }

    /**
     * Starts a new cycle only if start has been called and stop has not.
     */
    public void resume() {
        if (this.running) {
            startThread();
        }
    }

    public void pause() {
        if (this.running) {
            clearFrames();
        }
    }

    public void start() {
        startIfNotRunning();
    }

    public void stop() {
        stopIfRunning();
    }

    /**
     * Runs on the worker thread and touches no views; it only posts messages. Each message follows
     * a 250 ms busy wait, so frame k starts about 250·(k+1) ms after the cycle begins.
     */
    public void run() {
        for (int i = 0; i < this.frameCount; ++i) {
            long startTime = System.currentTimeMillis();
            //每帧间隔250ms
            while (System.currentTimeMillis() - startTime < 250L) {
            }
            this.animHandler.sendEmptyMessage(291);
        }
    }
}
