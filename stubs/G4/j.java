// Stand-in for Play services' GeofencingEvent (obfuscated as G4.j): what a geofencing intent says,
// with a = the error code (-1 for none) and b = the transition (-1 for none).
package G4;

import com.google.android.gms.location.Geofence;
import java.util.List;

public final class j {
    public final int a;
    public final int b;
    private final List<? extends Geofence> triggeringGeofences;

    public j(List<? extends Geofence> triggeringGeofences, int errorCode, int transition) {
        this.triggeringGeofences = triggeringGeofences;
        this.a = errorCode;
        this.b = transition;
    }

    public List<? extends Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
