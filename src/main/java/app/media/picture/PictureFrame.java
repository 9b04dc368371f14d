/*
 * Holds one picture metadata entry: picture type, MIME type, description, width, height, colour
 * depth, colour count and the raw image bytes. It can be built directly, from a Parcel, or from a
 * ByteReader, and is written back through writeToParcel and writeTo. Equality covers all eight
 * fields, with the bytes compared by content.
 */
package app.media.picture;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.p0_2;

import java.util.Arrays;

import logging.LogUtil;

import java.nio.charset.StandardCharsets;

import metadata.ByteWriter;
import metadata.MetadataEntry;
import metadata.Strings;

import bytes.ByteReader;
import v0.r_2;

public final class PictureFrame implements MetadataEntry {
    public static final Parcelable.Creator<PictureFrame> CREATOR = new p0_2(10);
    public final int colorCount;
    public final int colorDepth;
    public final String description;
    public final int height;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;
    public final int width;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other corrupts every field after the change.
     */
    public PictureFrame(Parcel parcel) {
        this.pictureType = parcel.readInt();
        String mimeType = parcel.readString();
        // Touches Util so that its static state is initialised.
        int utilValue = r_2.cachedValue;
        this.mimeType = mimeType;
        this.description = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.colorDepth = parcel.readInt();
        this.colorCount = parcel.readInt();
        this.pictureData = parcel.createByteArray();
    }

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    /**
     * Parses, in order: the picture type; a MIME string whose length is read first, decoded as
     * US-ASCII and passed through Strings.normalize; a description whose length is read first,
     * decoded as UTF-8; four int fields for size and colour; then the picture data length and that
     * many bytes.
     */
    public static PictureFrame fromByteReader(ByteReader byteReader) {
        int pictureType = byteReader.readInt();
        String mimeType = Strings.normalize(byteReader.readString(byteReader.readInt(), StandardCharsets.US_ASCII));
        String description = byteReader.readString(byteReader.readInt(), StandardCharsets.UTF_8);
        int width = byteReader.readInt();
        int height = byteReader.readInt();
        int colorDepth = byteReader.readInt();
        int colorCount = byteReader.readInt();
        int pictureDataLength = byteReader.readInt();
        // A negative length read from the stream makes this allocation throw
        // NegativeArraySizeException.
        byte[] pictureData = new byte[pictureDataLength];
        byteReader.readBytes(0, pictureDataLength, pictureData);
        return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, pictureData);
    }

    @Override // metadata.MetadataEntry
    public final void writeTo(ByteWriter byteWriter) {
        byte[] pictureData = this.pictureData;
        int pictureType = this.pictureType;
        byteWriter.write(pictureType, pictureData);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly the same class, then compares every field, with the picture bytes
        // compared by content through Arrays.equals.
        if (obj != null && PictureFrame.class == obj.getClass()) {
            PictureFrame pictureFrame = (PictureFrame) obj;
            if (this.pictureType == pictureFrame.pictureType && this.mimeType.equals(pictureFrame.mimeType) && this.description.equals(pictureFrame.description) && this.width == pictureFrame.width && this.height == pictureFrame.height && this.colorDepth == pictureFrame.colorDepth && this.colorCount == pictureFrame.colorCount && Arrays.equals(this.pictureData, pictureFrame.pictureData)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Uses the usual multiply-by-31 chain seeded with 527 (17 × 31) over the same fields that
        // equals compares. The two strings are folded in through LogUtil.combine, and the bytes
        // are hashed by content via Arrays.hashCode.
        return Arrays.hashCode(this.pictureData) + ((((((((LogUtil.combine(LogUtil.combine((527 + this.pictureType) * 31, this.mimeType, 31), this.description, 31) + this.width) * 31) + this.height) * 31) + this.colorDepth) * 31) + this.colorCount) * 31);
    }

    public final String toString() {
        // Leaves out the dimensions and the picture bytes.
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.pictureType);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.description);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.colorDepth);
        parcel.writeInt(this.colorCount);
        parcel.writeByteArray(this.pictureData);
    }
}
