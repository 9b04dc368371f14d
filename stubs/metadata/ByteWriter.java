// Stand-in for media3's MediaMetadata.Builder (only its artwork), named metadata.ByteWriter by the
// code.
package metadata;

public final class ByteWriter {
    private static final int PICTURE_TYPE_FRONT_COVER = 3;

    public byte[] artworkData;
    public Integer artworkDataType;

    /** maybeSetArtworkData: a front cover replaces any artwork, other pictures only a non-cover. */
    public ByteWriter write(int artworkDataType, byte[] artworkData) {
        if (this.artworkData == null || artworkDataType == PICTURE_TYPE_FRONT_COVER
                || !Integer.valueOf(PICTURE_TYPE_FRONT_COVER).equals(this.artworkDataType)) {
            this.artworkData = artworkData.clone();
            this.artworkDataType = artworkDataType;
        }
        return this;
    }
}
