// Stand-in for Play services' ParcelableGeofence (obfuscated as D4.x_2): the geofence that
// Geofence.Builder builds and that the geofence list of a geofencing intent carries, marshalled.
package D4;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.location.Geofence;

public final class x_2 implements Geofence, Parcelable {
    private final String requestId;
    private final int transitionTypes;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationTime;

    public x_2(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationTime) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationTime = expirationTime;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    @Override
    public int getTransitionTypes() {
        return transitionTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that only CREATOR below reads back, while Play services
     * marshals its geofence in its SafeParcelable format with more fields, such as the loitering
     * delay and responsiveness, so the two parcel layouts don't match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeInt(transitionTypes);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeLong(expirationTime);
    }

    public static final Parcelable.Creator<x_2> CREATOR = new Parcelable.Creator<x_2>() {
        @Override
        public x_2 createFromParcel(Parcel in) {
            return new x_2(in.readString(), in.readInt(), in.readDouble(), in.readDouble(), in.readFloat(), in.readLong());
        }

        @Override
        public x_2[] newArray(int size) {
            return new x_2[size];
        }
    };

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + ", " + longitude + " " + radius + "m]";
    }
}
