// Stand-in for Firebase Remote Config's ConfigContainer (obfuscated x6.e_2): the fields the code reads.
package x6;

import org.json.JSONArray;
import org.json.JSONObject;

public final class e_2 {
    /** configsJson: parameter key to value */
    public final JSONObject b;
    /** templateVersionNumber */
    public final long f;
    /** rolloutMetadata */
    public final JSONArray g;

    public e_2(JSONObject configs, long templateVersion, JSONArray rolloutMetadata) {
        this.b = configs;
        this.f = templateVersion;
        this.g = rolloutMetadata;
    }
}
