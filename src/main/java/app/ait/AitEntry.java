/*
 * A parcelable metadata entry holding a control code and a URL, both fixed at construction.
 * CREATOR supplies the parcel factory, and toString builds a short "Ait(controlCode=" form for
 * logs.
 */
package app.ait;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.p0_2;

import logging.LogUtil;

import metadata.MetadataEntry;

public final class AitEntry implements MetadataEntry {

    public static final Parcelable.Creator<AitEntry> CREATOR = new p0_2(6);
    public final int controlCode;
    public final String url;

    public AitEntry(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Ait(controlCode=");
        sb.append(this.controlCode);
        sb.append(",url=");
        return LogUtil.appendAndClose(this.url, ")", sb);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The URL is written before the control code, so a reader of this parcel must read a
        // string first and then an int.
        parcel.writeString(this.url);
        parcel.writeInt(this.controlCode);
    }
}
