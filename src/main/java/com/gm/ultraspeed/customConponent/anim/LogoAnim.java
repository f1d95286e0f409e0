/*
 * Cross-fades between two stacked ImageViews to show one of three logo images: stopped, connected
 * or interrupted. The state enum records which image is currently showing. Each transition picks
 * the outgoing image from that state and skips the fade when the state already matches. State
 * starts as activeStop, which matches index 0 of layerDrawables.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ultraspeed.vpn1.R;

public class LogoAnim {

    private enum AnimState {
        connected, activeStop, accidentStop
    }

    private ImageView firstLogo;
    private ImageView secondLogo;
    /**
     * Indexed by state: 0 for activeStop, 1 for connected, 2 for accidentStop.
     */
    private int[] layerDrawables = {R.drawable.connect_blue,R.drawable.connect_green,R.drawable.connect_red};
    private AnimState state = AnimState.activeStop;

    public LogoAnim(ImageView logo1, ImageView logo2) {
        this.firstLogo = logo1;
        this.secondLogo = logo2;
    }

    /**
     * Half-second fade; fill-after keeps the final alpha, so the faded-out layer stays transparent
     * afterwards.
     */
    private AlphaAnimation createFadeAnimation(boolean fadeIn) {
        AlphaAnimation anim = fadeIn ? new AlphaAnimation(0.0F, 1.0F) : new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(500L);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * The first view is set to the outgoing image and faded out while the second is set to the
     * incoming image and faded in. Clearing first drops any fill-after alpha left from the
     * previous switch.
     */
    private void switchLogo(int fromResId, int toResId) {
        firstLogo.clearAnimation();
        firstLogo.setBackgroundResource(fromResId);
        firstLogo.startAnimation(createFadeAnimation(false));
        secondLogo.clearAnimation();
        secondLogo.setBackgroundResource(toResId);
        secondLogo.startAnimation(createFadeAnimation(true));
    }

    /**
     * From connected nothing animates. Either stopped state fades its own image into the connected
     * one; for example, accidentStop fades index 2 into index 1.
     */
    public void animateToConnected() {
        switch (state) {
            case activeStop:
                switchLogo(layerDrawables[0], layerDrawables[1]);
                Log.i("LogoAnim", "Logo动画 - 未连接状态切换到连接状态");
                break;
            case accidentStop:
                switchLogo(layerDrawables[2], layerDrawables[1]);
                Log.i("LogoAnim", "Logo动画 - 连接中断状态切换到连接状态");
                break;
            default:
                break;
        }
        state = AnimState.connected;
    }

    /**
     * Only logs and records the connected state; unlike animateToConnected, it leaves both images
     * as they are.
     */
    public void markConnected() {
        switch (state) {
            case activeStop:
                Log.i("LogoAnim", "Logo动画 - 未连接状态切换到连接状态");
                break;
            case accidentStop:
                Log.i("LogoAnim", "Logo动画 - 连接中断状态切换到连接状态");
                break;
            default:
                break;
        }
        state = AnimState.connected;
    }

    public void animateToStopped() {
        // The outgoing image is the one shown: red after an interruption, else green.
        if (state != AnimState.activeStop) {
            switchLogo(layerDrawables[state == AnimState.accidentStop ? 2 : 1], layerDrawables[0]);
            Log.i("LogoAnim", "Logo动画 - 连接状态切换到未连接状态");
            state = AnimState.activeStop;
        }
    }

    /**
     * From activeStop the outgoing image is index 0, otherwise index 1. A repeated failure changes
     * nothing.
     */
    public void animateToAccident() {
        if (state != AnimState.accidentStop) {
            switchLogo(layerDrawables[state == AnimState.activeStop ? 0 : 1], layerDrawables[2]);
            Log.i("LogoAnim", "Logo动画 - 连接状态切换到连接中断状态");
            state = AnimState.accidentStop;
        }
    }
}
