package unnamed;

/** A stream of a layout: its id and the ids of its outputs. */
public final class StreamEntry {
    public final int id;
    public final int[] outputIds;

    public StreamEntry(int id, int... outputIds) {
        this.id = id;
        this.outputIds = outputIds;
    }
}
