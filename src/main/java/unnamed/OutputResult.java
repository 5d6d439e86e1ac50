package unnamed;

/** A started frame's result on one output of a stream. */
public final class OutputResult {
    public final int streamId;
    public final int outputId;

    public OutputResult(int streamId, int outputId) {
        this.streamId = streamId;
        this.outputId = outputId;
    }
}
