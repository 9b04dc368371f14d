package app.ipc;

import android.os.Bundle;
import android.support.v4.os.IResultReceiver;

/** The binder a written MessengerParcelable carries: a result sent through it reaches the parcelable's onReply. */
public final class ReplyBinderStub extends IResultReceiver.Stub {
    public final MessengerParcelable owner;

    public ReplyBinderStub(MessengerParcelable owner) {
        this.owner = owner;
    }

    @Override
    public void send(int resultCode, Bundle resultData) {
        owner.onReply(resultCode, resultData);
    }
}
