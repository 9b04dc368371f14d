package com.pririmex.digital.theming;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import nightmode.NightModeConfig;

/**
 * This class handles the night mode. It applies the Night Mode Flag if needed,
 * this is needed for SDK < 31
 */
public class AppNightMode {

    /**
     * Handles night mode for the SDK < 31 and night mode configuration
     * It applies the correct flag depending in the night mode configuration
     */
    private void applyNightModeFlag(Configuration configuration) {
        // Mode 2 forces night on and mode 1 forces it off. Any other value leaves the night bits
        // cleared, which means undefined.
        int mode = NightModeConfig.nightMode;
        // Clearing the night bits first stops an old YES or NO from surviving a switch. For
        // example, uiMode 0x21 (normal type, night yes) becomes 0x01 before the new flag is ORed
        // in.
        int uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        configuration.uiMode = uiMode;
        // 2 forces night mode on, 1 forces it off
        if (mode == 2) {
            configuration.uiMode = uiMode | Configuration.UI_MODE_NIGHT_YES;
        } else if (mode == 1) {
            configuration.uiMode = uiMode | Configuration.UI_MODE_NIGHT_NO;
        }
    }

    /**
     * True only for the two values that force a mode.
     */
    private boolean isNightModeEnabled() {
        int nightMode = NightModeConfig.nightMode;
        return nightMode == 2 || nightMode == 1;
    }

    public void makeNightAware(Context context) {
        // Runs only below API 31 (S). On newer versions the configuration is left alone.
        if (isNightModeEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // This configuration object is changed in place and then pushed back through
            // updateConfiguration.
            Configuration configuration = context.getResources().getConfiguration();
            applyNightModeFlag(configuration);

            context.getResources().updateConfiguration(
                    configuration,
                    context.getResources().getDisplayMetrics());
        }
    }
}
