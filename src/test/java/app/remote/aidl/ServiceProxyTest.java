/*
 * Checks that ServiceProxy.transactAndRead sends a Parcel to a local Binder under a given code and
 * returns its reply.
 */
package app.remote.aidl;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyTest {
    @Test
    public void transactAndReadReturnsTheRemoteReply() throws Exception {
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                // Code 3 and argument 7 give 307, so one int shows that both reached the binder.
                // The reply starts with the no-exception header, yet the test reads the int
                // directly, so transactAndRead has already read past that header.
                reply.writeInt(code * 100 + data.readInt());
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInt(7);
        data.setDataPosition(0);
        Parcel reply = new ServiceProxy(remote).transactAndRead(data, 3);
        assertEquals(307, reply.readInt());
        reply.recycle();
    }
}
