// Stand-in for Firebase Crashlytics' Settings (named app.settings.SessionSettings by the code).
package app.settings;

import app.media.io.FeatureFlags;
import app.session.ExceptionLimits;

/**
 * Holds parsed Crashlytics settings in final fields set only by its constructor, which validates
 * nothing.
 */
public final class SessionSettings {
    public final long expiresAtMillis;
    public final ExceptionLimits sessionData;
    public final FeatureFlags featureFlagData;
    public final double onDemandUploadRatePerMinute;
    public final double onDemandBackoffBase;
    public final int onDemandBackoffStepDurationSeconds;

    public SessionSettings(long expiresAtMillis, ExceptionLimits sessionData, FeatureFlags featureFlagData,
            double onDemandUploadRatePerMinute, double onDemandBackoffBase, int onDemandBackoffStepDurationSeconds) {
        this.expiresAtMillis = expiresAtMillis;
        this.sessionData = sessionData;
        this.featureFlagData = featureFlagData;
        this.onDemandUploadRatePerMinute = onDemandUploadRatePerMinute;
        this.onDemandBackoffBase = onDemandBackoffBase;
        this.onDemandBackoffStepDurationSeconds = onDemandBackoffStepDurationSeconds;
    }
}
