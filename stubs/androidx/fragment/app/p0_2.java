// Stand-in for the bundled libraries' Parcelable creators that the obfuscator merged into
// androidx.fragment.app.p0_2, picked by kind: 6 is media3's AppInfoTable creator (app.ait.AitEntry),
// 10 is media3's PictureFrame creator (app.media.picture.PictureFrame), 5 is androidx.core's ResultReceiver
// creator (app.ipc.MessengerParcelable): the copy keeps the sender's binder, so results sent through it
// reach the original.
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

import app.ait.AitEntry;
import app.ipc.MessengerParcelable;
import app.media.picture.PictureFrame;

@SuppressWarnings("unchecked")
public final class p0_2<T> implements Parcelable.Creator<T> {
    private final int kind;

    public p0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        switch (kind) {
            case 5: {
                MessengerParcelable receiver = new MessengerParcelable();
                receiver.binder = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
                return (T) receiver;
            }
            case 6: {
                // AitEntry writes url before controlCode.
                String url = parcel.readString();
                int controlCode = parcel.readInt();
                return (T) new AitEntry(controlCode, url);
            }
            case 10:
                return (T) new PictureFrame(parcel);
            default:
                throw new UnsupportedOperationException("p0_2 kind " + kind);
        }
    }

    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 5:
                return (T[]) new MessengerParcelable[size];
            case 6:
                return (T[]) new AitEntry[size];
            case 10:
                return (T[]) new PictureFrame[size];
            default:
                throw new UnsupportedOperationException("p0_2 kind " + kind);
        }
    }
}
