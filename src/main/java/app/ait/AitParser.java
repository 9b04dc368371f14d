/*
 * Decodes a metadata buffer into Metadata, and variant chooses how. Variant 0 walks a bit-packed
 * table section: it checks the first byte and reads the section length, then reads each entry's
 * control code and descriptor loop, joins the two URL parts found there and emits an AitEntry. Any
 * other variant reads a single EventMessage through readEntry. Whenever the reader jumps ahead,
 * byte positions are multiplied by 8 because setPosition takes a bit position.
 */
package app.ait;

import bits.FlowResultCallback;

import bytes.ByteReader;

import java.nio.charset.StandardCharsets;

import decoding.BaseMetadataDecoder;

import event.EventMessage;

import input.MetadataInputBuffer;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import metadata.Metadata;
import metadata.MetadataEntry;

public final class AitParser extends BaseMetadataDecoder {

    public final int variant;

    public AitParser(int i) {
        super(0);
        this.variant = i;
    }

    /**
     * Fields are read in stream order: two strings, two longs, and then every byte left between
     * position and limit as the payload. Java evaluates arguments left to right, so the copy
     * starts after both longs.
     */
    public static EventMessage readEntry(ByteReader reader) {
        String name = reader.readString();
        // getClass() throws NullPointerException at once if readString returned null.
        name.getClass();
        String value = reader.readString();
        value.getClass();
        return new EventMessage(name, value, reader.readLong(), reader.readLong(), Arrays.copyOfRange(reader.data, reader.position, reader.limit));
    }

    @Override
    public final Metadata parse(MetadataInputBuffer inputBuffer, ByteBuffer byteBuffer) {
        switch (this.variant) {
            case 0:
                // Any other first byte makes the whole buffer yield null, not an empty Metadata.
                if (byteBuffer.get() != 116) {
                    return null;
                }
                byte[] data = byteBuffer.array();
                int limit = byteBuffer.limit();
                FlowResultCallback flowResultCallback = new FlowResultCallback(data, limit);
                flowResultCallback.skipBits(12);
                int sectionLength = flowResultCallback.readBits(12);
                // The section's last 4 bytes are kept out of the entry loop. For example, a length
                // of 40 read with the reader at byte 3 gives a sectionEnd of 39.
                int sectionEnd = flowResultCallback.getBytePosition() + sectionLength - 4;
                flowResultCallback.skipBits(44);
                flowResultCallback.skipBytes(flowResultCallback.readBits(12));
                flowResultCallback.skipBits(16);
                ArrayList arrayList = new ArrayList();
                while (flowResultCallback.getBytePosition() < sectionEnd) {
                    flowResultCallback.skipBits(48);
                    int controlCode = flowResultCallback.readBits(8);
                    flowResultCallback.skipBits(4);
                    // readBits runs before getBytePosition, so the end is measured from just after
                    // the length field: a length of 20 read ending at byte 15 gives 35.
                    int descriptorsEnd = flowResultCallback.readBits(12) + flowResultCallback.getBytePosition();
                    String baseUrl = null;
                    String urlBase = null;
                    while (flowResultCallback.getBytePosition() < descriptorsEnd) {
                        int descriptorTag = flowResultCallback.readBits(8);
                        int descriptorLength = flowResultCallback.readBits(8);
                        int descriptorEnd = flowResultCallback.getBytePosition() + descriptorLength;
                        if (descriptorTag == 2) {
                            int subtype = flowResultCallback.readBits(16);
                            flowResultCallback.skipBits(8);
                            if (subtype == 3) {
                                // Each pass reads one length-prefixed UTF-8 URL and then skips the
                                // count-prefixed, length-prefixed items after it. If several URLs
                                // appear, the last one is kept.
                                while (flowResultCallback.getBytePosition() < descriptorEnd) {
                                    int urlLength = flowResultCallback.readBits(8);
                                    Charset charset = StandardCharsets.UTF_8;
                                    byte[] urlBytes = new byte[urlLength];
                                    flowResultCallback.readBytes(urlLength, urlBytes);
                                    baseUrl = new String(urlBytes, charset);
                                    int extraCount = flowResultCallback.readBits(8);
                                    for (int i = 0; i < extraCount; i++) {
                                        flowResultCallback.skipBytes(flowResultCallback.readBits(8));
                                    }
                                }
                            }
                        } else if (descriptorTag == 21) {
                            Charset charset = StandardCharsets.UTF_8;
                            byte[] pathBytes = new byte[descriptorLength];
                            flowResultCallback.readBytes(descriptorLength, pathBytes);
                            urlBase = new String(pathBytes, charset);
                        }
                        // The reader jumps to the descriptor's end, so an unknown tag, tag 2 with
                        // another subtype, or a body read only in part never throws off the next
                        // tag.
                        flowResultCallback.setPosition(descriptorEnd * 8);
                    }
                    flowResultCallback.setPosition(descriptorsEnd * 8);
                    // An entry is emitted only when both strings were found; otherwise it is
                    // dropped without notice.
                    if (baseUrl != null && urlBase != null) {
                        arrayList.add(new AitEntry(controlCode, baseUrl.concat(urlBase)));
                    }
                }
                return arrayList.isEmpty() ? null : new Metadata(arrayList);
            default:
                MetadataEntry[] entries = {readEntry(new ByteReader(byteBuffer.array(), byteBuffer.limit()))};
                return new Metadata(entries);
        }
    }
}
