/*
 * Finds a tagged data block in a font's meta table and returns it as a MetadataTable pointing at
 * the block's root table. The big-endian table directory is scanned for the meta record's offset,
 * then the meta table's data maps are scanned for either of two tags, and the matching block is
 * read little-endian. Every failed lookup ends in the same IOException.
 */
package app.util;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

import app.metadata.MetadataTable;

public abstract class FontMetadataReader {
    public static MetadataTable readMetadata(MappedByteBuffer buffer) throws IOException {
        // A duplicate has its own position, so the caller's buffer is not moved; the returned
        // table still reads the same mapped bytes.
        ByteBuffer fileBuffer = buffer.duplicate();
        fileBuffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) fileBuffer).position(fileBuffer.position() + 4);
        // Read unsigned after skipping the first 4 bytes; a count above 100 is rejected before any
        // record is read.
        int numTables = fileBuffer.getShort() & 0xffff;
        if (numTables > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) fileBuffer).position(fileBuffer.position() + 6);
        long metatableOffset = -1L;
        int tableIndex = 0;
        while (true) {
            if (tableIndex >= numTables) {
                break;
            }
            // Each 16-byte directory record yields a tag and an unsigned offset; its other two
            // 4-byte fields are skipped.
            int tag = fileBuffer.getInt();
            ((Buffer) fileBuffer).position(fileBuffer.position() + 4);
            long offset = fileBuffer.getInt() & 0xffffffffL;
            ((Buffer) fileBuffer).position(fileBuffer.position() + 4);
            // "meta" table tag
            if (1835365473 == tag) {
                metatableOffset = offset;
                break;
            }
            tableIndex++;
        }
        if (metatableOffset != -1) {
            ((Buffer) fileBuffer).position((int) (metatableOffset - ((long) fileBuffer.position())) + fileBuffer.position());
            ((Buffer) fileBuffer).position(fileBuffer.position() + 12);
            // Read 12 bytes into the meta table; each following 12-byte map gives a tag, an offset
            // relative to the meta table, and an unused third int.
            long dataMapCount = fileBuffer.getInt() & 0xffffffffL;
            for (int i = 0; i < dataMapCount; i++) {
                int tag2 = fileBuffer.getInt();
                long dataOffset = fileBuffer.getInt() & 0xffffffffL;
                fileBuffer.getInt();
                // "Emji" or "emji" data tag
                if (1164798569 == tag2 || 1701669481 == tag2) {
                    ((Buffer) fileBuffer).position((int) (dataOffset + metatableOffset));
                    MetadataTable table = new MetadataTable();
                    fileBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // Absolute read that leaves the position alone: a block at 1000 holding 12
                    // puts the root table at 1012.
                    int offset1 = fileBuffer.getInt(fileBuffer.position());
                    int position = fileBuffer.position() + offset1;
                    table.buffer = fileBuffer;
                    table.position = position;
                    // The root table's first int is subtracted from its position to find the
                    // vtable, whose first short becomes vtableSize.
                    int offset2 = position - fileBuffer.getInt(position);
                    table.vtableStart = offset2;
                    table.vtableSize = table.buffer.getShort(offset2);
                    return table;
                }
            }
        }
        // Reached when no meta record exists or no data map has either tag.
        throw new IOException("Cannot read metadata.");
    }
}
