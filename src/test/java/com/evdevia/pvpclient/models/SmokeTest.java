package com.evdevia.pvpclient.models;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void prefs() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences_ p = new SharedPreferences_(c);
        p.pvpServerBaseUrl().put("x");
        assertEquals("x", new SharedPreferences_(c).pvpServerBaseUrl().get());
        assertEquals("Bamboo", c.getString(com.evdevia.bamboomobileui.R.string.app_name));
    }
}
