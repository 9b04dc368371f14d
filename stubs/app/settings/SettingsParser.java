// Stand-in for Firebase Crashlytics' SettingsJsonTransform (named app.settings.SettingsParser by the code).
package app.settings;

import app.time.TimeSource;
import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsParser {
    SessionSettings parseSettings(TimeSource timeSource, JSONObject settingsJson) throws JSONException;
}
