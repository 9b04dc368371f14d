/*
 * Drives AppNightMode.makeNightAware with a chosen API level and NightModeConfig.nightMode, then
 * reads the night bits of the application's configuration. Both inputs are static, so restore()
 * puts them back after each test to keep tests independent.
 */
package com.pririmex.digital.theming;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import nightmode.NightModeConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppNightModeTest {
    /**
     * Captured when the instance is created, before any test changes SDK_INT.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        NightModeConfig.nightMode = 0;
    }

    /**
     * Returns only the UI_MODE_NIGHT_MASK bits of uiMode. At level 30, mode 2 yields
     * UI_MODE_NIGHT_YES and mode 1 yields UI_MODE_NIGHT_NO.
     */
    private static int nightBits(int mode, int apiLevel) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
        NightModeConfig.nightMode = mode;
        Context context = RuntimeEnvironment.getApplication();
        new AppNightMode().makeNightAware(context);
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void belowApi31TheConfigDecides() {
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightBits(2, 30));
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightBits(1, 30));
    }

    @Test
    public void fromApi31NothingChanges() {
        // At level 31 the test picks the mode opposite to the current bits, so any change would be
        // visible. Equality therefore shows the configuration was left as it was.
        int before = nightBits(0, 35);
        assertEquals(before, nightBits(before == Configuration.UI_MODE_NIGHT_YES ? 1 : 2, 31));
    }
}
