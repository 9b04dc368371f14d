// Stand-in for media3's Metadata.Entry, named metadata.MetadataEntry by the code.
package metadata;

import android.os.Parcelable;

public interface MetadataEntry extends Parcelable {
    /** populateMediaMetadata: entries that carry no media metadata add nothing. */
    default void writeTo(ByteWriter builder) {
    }
}
