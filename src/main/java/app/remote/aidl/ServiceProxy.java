package app.remote.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Default aidl implementation proxy
public final class ServiceProxy implements RemoteService, IInterface
{
    public final IBinder binder;
    
    public ServiceProxy(IBinder binder)
    {
        this.binder = binder;
    }
    
    public @Override
    IBinder asBinder()
    {
        return this.binder;
    }
    
    // Sends the transaction and returns the reply; the request parcel is always recycled
    public final Parcel transactAndRead(
            Parcel data, int code
    ) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        
        try
        {
            this.binder.transact(code, data, reply, 0);
            // Rethrows an exception written into the reply by the remote side, so a failed call
            // surfaces here rather than as data.
            reply.readException();
        }
        catch (RuntimeException | RemoteException e)
        {
            // On a failure the caller never gets the reply, so it is released here before
            // rethrowing.
            reply.recycle();
            throw e;
        }
        finally
        {
            data.recycle();
        }
        
        // The caller owns the returned reply and must recycle it.
        return reply;
    }
}
