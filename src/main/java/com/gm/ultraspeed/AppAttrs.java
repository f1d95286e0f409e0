package com.gm.ultraspeed;

import com.ultraspeed.vpn1.R;

/**
 * Attribute arrays that the custom views pass to obtainStyledAttributes. Each array is in the
 * index order its view reads, which is also ascending id order (values/attrs.xml declares them so).
 */
public final class AppAttrs {

    public static final class StyleableAttrs {

        /**
         * Indexes 0 to 7: colour, inner radius, annulus width, sweep speed, rotate speed, start
         * angle, max sweep angle, min sweep angle.
         */
        public static final int[] GeekRotateSweepCircle = {
                R.attr.circleColor, R.attr.innerCircleRadius, R.attr.annulusWidth, R.attr.sweepSpeed,
                R.attr.rotateSpeed, R.attr.startAngle, R.attr.maxSweepAngle, R.attr.minSweepAngle
        };
    }
}
