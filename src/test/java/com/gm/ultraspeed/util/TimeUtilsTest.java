/*
 * Tests TimeUtils' formatting of durations and of expiry times given as strings of epoch seconds,
 * the unit now() returns; "-1" means unlimited, and an empty or null string means missing.
 */
package com.gm.ultraspeed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Seconds, matching the expiry strings TimeUtils parses.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    public void formatDurationPadsEachPartAndLetsHoursGrow() {
        assertEquals("00:00:00", TimeUtils.formatDuration(0));
        // 3725 s is 1 h 2 min 5 s, giving 01:02:05; 360059 s is 100 h 0 min 59 s, so the hours
        // field widens past two digits.
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        assertEquals("100:00:59", TimeUtils.formatDuration(360059));
    }

    @Test
    public void remainingSecondsCountToTheExpiryAndStopAtZero() {
        long remaining = TimeUtils.getRemainingSeconds(String.valueOf(now() + 3600));
        // The range from 3598 to 3600 allows for the clock ticking between now() here and the read
        // inside getRemainingSeconds.
        assertTrue("remaining " + remaining, remaining >= 3598 && remaining <= 3600);
        // An expiry already past gives 0, never a negative count.
        assertEquals(0, TimeUtils.getRemainingSeconds(String.valueOf(now() - 10)));
    }

    @Test
    public void remainingTimeTextOnlyHasColonsForRealTimes() {
        String unlimited = TimeUtils.formatRemainingTime(context, "-1");
        assertEquals(context.getString(R.string.main_remainTimeUnlimited), unlimited);
        // The unlimited text must not look like a time.
        assertFalse(unlimited.contains(":"));

        String missing = TimeUtils.formatRemainingTime(context, "");
        assertEquals(context.getString(R.string.main_remianTimeDefaultValue), missing);
        assertFalse(missing.contains(":"));
        // A null string gives the same missing text as an empty one.
        assertEquals(missing, TimeUtils.formatRemainingTime(context, null));

        // An expiry in the past prints as zero time rather than a negative one.
        assertEquals("00:00:00", TimeUtils.formatRemainingTime(context, String.valueOf(now() - 60)));
        // now + 7200 prints as 02:00:00, or as 01:59:59 or less once the clock moves on, hence an
        // hour of 01 or 02.
        assertTrue(TimeUtils.formatRemainingTime(context, String.valueOf(now() + 7200)).matches("0[12]:[0-5][0-9]:[0-5][0-9]"));
    }
}
