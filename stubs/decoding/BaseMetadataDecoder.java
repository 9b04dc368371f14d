// Stand-in for media3's SimpleMetadataDecoder (the obfuscated base takes an int kind, which the
// decoders here pass as 0), named decoding.BaseMetadataDecoder by the code.
package decoding;

import input.MetadataInputBuffer;

import java.nio.ByteBuffer;

import metadata.Metadata;

public abstract class BaseMetadataDecoder {
    protected BaseMetadataDecoder(int kind) {
    }

    /** Decodes the buffer's bytes; null when it holds no metadata. */
    public abstract Metadata parse(MetadataInputBuffer inputBuffer, ByteBuffer buffer);
}
