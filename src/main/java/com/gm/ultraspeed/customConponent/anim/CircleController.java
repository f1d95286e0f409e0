/*
 * Wraps a GeekRotateSweepCircle so callers can change its visibility and its spinning in one call.
 * Showing the circle is paired with either start or stop. The two hide methods only change
 * visibility and leave the spin as it was.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.app.Activity;
import android.view.View;

import com.gm.ultraspeed.customConponent.customView.GeekRotateSweepCircle;

public class CircleController {

    private GeekRotateSweepCircle circle;
    private Activity activity;

    public CircleController(GeekRotateSweepCircle circleView, Activity activity) {
        this.circle = circleView;
        this.activity = activity;
    }

    public void showAndStop() {
        circle.setVisibility(View.VISIBLE);
        circle.stop();
    }

    public void hideCircle() {
        circle.setVisibility(View.INVISIBLE);
    }

    public void hideStopped() {
        circle.setVisibility(View.INVISIBLE);
    }

    public void showAndSpin() {
        circle.setVisibility(View.VISIBLE);
        circle.start();
    }

    /**
     * Starts spinning without touching visibility, so a hidden circle stays hidden.
     */
    public void spin() {
        circle.start();
    }
}
