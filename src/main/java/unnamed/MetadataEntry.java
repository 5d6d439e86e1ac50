package unnamed;

import java.nio.ByteBuffer;

/** The emoji metadata read from a font: its buffer, root position and vtable. */
public final class MetadataEntry {
    public ByteBuffer buffer;
    public int position;
    public int vtableStart;
    public int vtableSize;
}
