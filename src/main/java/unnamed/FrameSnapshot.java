package unnamed;

import java.util.Set;

/** A started frame: its request, number and timestamp, and one output result for each output of the tracked streams. */
public final class FrameSnapshot {
    public final RequestInfo frameInfo;
    public final long frameNumber;
    public final long timestamp;
    public final OutputList outputs = new OutputList();
    public boolean completed;

    public FrameSnapshot(RequestInfo request, long frameNumber, long timestamp, Set<StreamEntry> streams) {
        this.frameInfo = request;
        this.frameNumber = frameNumber;
        this.timestamp = timestamp;
        for (StreamEntry stream : streams) {
            for (int outputId : stream.outputIds) {
                outputs.add(new OutputResult(stream.id, outputId));
            }
        }
    }
}
