package app.remote.aidl;

import android.os.IInterface;

/** The remote interface that the default AIDL proxy and stub both implement. */
public interface RemoteService extends IInterface {
}
