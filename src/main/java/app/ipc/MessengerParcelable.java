/*
 * A parcelable that travels as a binder. writeToParcel creates one ReplyBinderStub around this
 * object on first use, under the object's own lock, and writes that same binder on every later
 * call. onReply is an empty method for subclasses to override.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

import androidx.fragment.app.p0_2;

public class MessengerParcelable implements Parcelable {
    public static final Creator<MessengerParcelable> CREATOR = new p0_2(5);
    public IResultReceiver binder;

    @Override
    public final int describeContents() {
        return 0;
    }

    public void onReply(int code, Bundle data) {
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new ReplyBinderStub(this);
            }
            dest.writeStrongBinder(this.binder.asBinder());
        }
    }
}
