package com.gm.ultraspeed.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

    @Test
    public void absentKeyReadsAsEmptyOrTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PrefsUtils.getPref(context, "is_send_device_success"));
        assertEquals("-1", PrefsUtils.getPrefWithDefault(context, "action_0h", "-1"));

        PrefsUtils.putPref(context, "action_0h", "0");
        assertEquals("0", PrefsUtils.getPrefWithDefault(context, "action_0h", "-1"));
    }
}
