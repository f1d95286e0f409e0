/*
 * Keeps an activity and a flag given at construction; each click starts StoreActivity from that
 * activity and, when the flag is true, plays a zoom-in enter animation.
 */
package com.gm.ultraspeed.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gm.ultraspeed.activity.StoreActivity;
import com.ultraspeed.vpn1.R;

/**
 * Opens StoreActivity when view attached to this listener has been clicked
 */
public class StoreClickListener implements View.OnClickListener {

    private Activity activity;
    private Boolean animateTransition;

    public StoreClickListener(Activity activity, Boolean animateTransition) {
        this.activity = activity;
        this.animateTransition = animateTransition;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, StoreActivity.class);
        activity.startActivity(intent);
        // The Boolean is unboxed here, so it must not be null; the transition follows
        // startActivity so it applies to that launch, with 0 meaning no exit animation.
        if (animateTransition) {
            activity.overridePendingTransition(R.anim.zoomin, 0);

        }
    }
}
