/*
 * Finds the 'meta' table in a big-endian table directory and scans its entries for 'Emji' or
 * 'emji'. It returns a MetadataEntry pointing at that entry's little-endian root table and vtable.
 * Reads go through a duplicate, so the caller's buffer position is untouched.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public abstract class Mp4MetadataReader {
   public static MetadataEntry readMetadata(final MappedByteBuffer mapped) throws IOException {
      ByteBuffer buffer = mapped.duplicate();
      buffer.order(ByteOrder.BIG_ENDIAN);
      buffer.position(buffer.position() + 4);
      int tableCount = buffer.getShort() & 0xFFFF;
      // Directories of more than 100 tables are rejected, and 6 header bytes after the count are
      // skipped.
      if (tableCount <= 100) {
         buffer.position(buffer.position() + 6);
         long metaOffset = -1L;

         for (int table = 0; table < tableCount; ++table) {
            final int tag = buffer.getInt();
            // Each 16-byte record holds a tag, 4 skipped bytes, an unsigned offset and 4 more
            // skipped bytes.
            buffer.position(buffer.position() + 4);
            final long offset = (long) buffer.getInt() & 4294967295L;
            buffer.position(buffer.position() + 4);
            // table tag 'meta'
            if (1835365473 == tag) {
               metaOffset = offset;
               break;
            }
         }

         if (metaOffset != -1L) {
            buffer.position(buffer.position() + ((int) (metaOffset - (long) buffer.position())));
            buffer.position(buffer.position() + 12);
            final long entryCount = (long) buffer.getInt() & 4294967295L;

            for (int entry = 0; entry < entryCount; ++entry) {
               final int tag = buffer.getInt();
               final long dataOffset = (long) buffer.getInt() & 4294967295L;
               buffer.getInt();
               // entry tags 'Emji' and 'emji'
               if (1164798569 == tag || 1701669481 == tag) {
                  // Entry offsets are relative to the meta table, so metaOffset 0x1000 plus
                  // dataOffset 0x40 gives position 0x1040.
                  buffer.position((int) (dataOffset + metaOffset));
                  final MetadataEntry result = new MetadataEntry();
                  buffer.order(ByteOrder.LITTLE_ENDIAN);
                  // The first int is the root's offset from its own position, and the int stored
                  // at the root is subtracted to find the vtable.
                  int root = buffer.getInt(buffer.position());
                  root = buffer.position() + root;
                  result.buffer = buffer;
                  result.position = root;
                  result.vtableStart = root - buffer.getInt(root);
                  result.vtableSize = result.buffer.getShort(result.vtableStart);
                  return result;
               }
            }
         }
      }

      throw new IOException("Cannot read metadata.");
   }
}
