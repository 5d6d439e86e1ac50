/*
 * Writes a 68-byte font to a temporary file, maps it read-only and checks what
 * Mp4MetadataReader.readMetadata finds in it, or that it fails with a fixed message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import org.junit.Test;

public class RuntimeMetadataTest {
    /**
     * These are the table tag and entry tag the reader looks for; each failing case replaces one
     * of them.
     */
    private static final int META = 0x6d657461;
    private static final int EMJI = 0x656d6a69;

    /** A font with one table; its meta table at 28 holds one entry whose data (at 56) is a root at 64 over a vtable at 60. */
    private static MappedByteBuffer font(int tableCount, int tableTag, int entryTag) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(68);
        b.putInt(0x00010000).putShort((short) tableCount).position(12);
        // The table record holds the tag, checksum 0, offset 28 and length 40.
        b.putInt(tableTag).putInt(0).putInt(28).putInt(40);
        b.position(40);
        // At 40, 12 bytes into the table at 28, come the entry count 1, then the entry's tag, data
        // offset 28 (so the data is at 56) and length 12.
        b.putInt(1).putInt(entryTag).putInt(28).putInt(12);
        // Little-endian from 56: offset 8 puts the root at 64, the short 4 at 60 is the vtable
        // size, and the 4 stored at 64 points back to the vtable at 60.
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(8).putShort((short) 4).putShort((short) 8).putInt(4);
        File file = File.createTempFile("font", ".ttf");
        file.deleteOnExit();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write(b.array());
            return raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, 68);
        }
    }

    @Test
    public void readsEmojiMetadata() throws IOException {
        MetadataEntry entry = Mp4MetadataReader.readMetadata(font(1, META, EMJI));
        assertEquals(64, entry.position);
        assertEquals(60, entry.vtableStart);
        assertEquals(4, entry.vtableSize);
        assertEquals(ByteOrder.LITTLE_ENDIAN, entry.buffer.order());
    }

    @Test
    public void unreadableFontsThrow() {
        // The cases are a table count of 101, a first table with a different tag, and an entry
        // with a different tag.
        int[][] cases = {{101, META, EMJI}, {1, 0x68656164, EMJI}, {1, META, 0x78787878}};
        for (int[] c : cases) {
            IOException e = assertThrows(IOException.class, () -> Mp4MetadataReader.readMetadata(font(c[0], c[1], c[2])));
            assertEquals("Cannot read metadata.", e.getMessage());
        }
    }
}
