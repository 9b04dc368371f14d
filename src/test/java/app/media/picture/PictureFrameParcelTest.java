/*
 * Writes a PictureFrame to a Parcel and reads it back through CREATOR, checking that the copy is
 * equal and that toString shows only the mime type and description.
 */
package app.media.picture;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureFrameParcelTest {
    @Test
    public void roundTripsThroughParcel() {
        PictureFrame frame = new PictureFrame(3, "image/png", "cover", 4, 5, 24, 0, new byte[] {1, 2, 3});
        Parcel parcel = Parcel.obtain();
        frame.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end.
        parcel.setDataPosition(0);
        PictureFrame copy = PictureFrame.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(frame, copy);
        assertEquals("Picture: mimeType=image/png, description=cover", copy.toString());
    }
}
