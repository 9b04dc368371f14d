// Stand-in for media3's Metadata (a list of entries), named metadata.Metadata by the code.
package metadata;

import java.util.List;

public final class Metadata {
    public final MetadataEntry[] entries;

    public Metadata(MetadataEntry... entries) {
        this.entries = entries;
    }

    public Metadata(List<? extends MetadataEntry> entries) {
        this.entries = entries.toArray(new MetadataEntry[0]);
    }
}
