/*
 * Abstract Binder base that also implements RemoteService and IInterface, defining a
 * NO_TRANSACTION code of zero.
 */
package app.remote.aidl;

import android.os.Binder;
import android.os.IInterface;

// Default aidl implementation stub
public abstract class ServiceStub extends Binder implements RemoteService, IInterface
{
    public static final int NO_TRANSACTION;

    static
    {
        NO_TRANSACTION = 0;
    }
}
