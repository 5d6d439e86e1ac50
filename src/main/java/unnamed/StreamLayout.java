package unnamed;

import java.util.Arrays;
import java.util.List;

/** The streams of a camera session and the outputs configured on them, by stream id. */
public final class StreamLayout {
    public final List<StreamEntry> streams;
    public final IndexedMap<StreamKey, StreamOutput> outputs = new IndexedMap<>();

    public StreamLayout(StreamEntry... streams) {
        this.streams = Arrays.asList(streams);
    }

    public StreamEntry getStream(int id) {
        for (StreamEntry stream : streams) {
            if (stream.id == id) {
                return stream;
            }
        }
        return null;
    }

    public StreamOutput getOutput(int streamId) {
        return outputs.get(new StreamKey(streamId));
    }
}
