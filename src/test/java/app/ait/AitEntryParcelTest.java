package app.ait;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AitEntryParcelTest {
    @Test
    public void roundTripsThroughParcel() {
        Parcel parcel = Parcel.obtain();
        new AitEntry(2, "http://a.b/x").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AitEntry copy = AitEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, copy.controlCode);
        assertEquals("http://a.b/x", copy.url);
    }
}
