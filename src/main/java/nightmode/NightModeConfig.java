package nightmode;

/**
 * The night mode setting that AppNightMode applies below API 31: 2 forces night on, 1 forces it
 * off, any other value (0 by default) leaves the system's choice alone.
 */
public final class NightModeConfig {
    public static int nightMode;

    private NightModeConfig() {}
}
