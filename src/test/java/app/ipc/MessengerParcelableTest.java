/*
 * Checks that a MessengerParcelable written to a Parcel and recreated through CREATOR still sends
 * results to the original's onReply, through the binder the copy holds.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.os.IResultReceiver;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerParcelableTest {
    @Test
    public void resultSentThroughAParcelledCopyReachesTheOriginal() throws Exception {
        List<String> replies = new ArrayList<>();
        MessengerParcelable original = new MessengerParcelable() {
            @Override
            public void onReply(int code, Bundle data) {
                replies.add(code + ":" + data.getString("k"));
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        MessengerParcelable copy = MessengerParcelable.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Bundle data = new Bundle();
        data.putString("k", "v");
        ((IResultReceiver) copy.binder).send(4, data);
        assertEquals(List.of("4:v"), replies);
    }
}
