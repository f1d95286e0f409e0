package com.gm.ultraspeed.customConponent.adapter;

import android.animation.TimeInterpolator;

/**
 * One question row. The interpolator is applied to the answer layout on each bind.
 */
public class QaItem {
    public final String title;//标题
    public final String content;//内容
    public final TimeInterpolator interpolator;//插值器

    public QaItem(String title, String content, TimeInterpolator interpolator) {
        this.title = title;
        this.content = content;
        this.interpolator = interpolator;
    }
}
