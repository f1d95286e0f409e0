/*
 * Immutable row model for BusinessQaAdapter: a title, the expandable content text, and the
 * interpolator used for that row's expand and collapse.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.animation.TimeInterpolator;

public class BusinessItem {
    public final String title;
    public final String content;
    public final TimeInterpolator interpolator;

    public BusinessItem(String title, String content, TimeInterpolator interpolator) {
        this.title = title;
        this.content = content;
        this.interpolator = interpolator;
    }
}
