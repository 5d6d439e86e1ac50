package unnamed;

/** Where TrackSessionRecorder hands the requests that it is done with. */
public interface RequestSink extends AutoCloseable {
    void send(CameraRequest request);

    @Override
    void close();
}
