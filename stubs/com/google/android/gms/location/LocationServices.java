// Stand-in for Play services' com.google.android.gms.location.LocationServices: the entry to the
// location APIs.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
