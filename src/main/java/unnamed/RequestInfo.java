package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request as submitted: the camera request, the streams it targets by id, and whether it repeats. */
public final class RequestInfo {
    public final CameraRequest request;
    public final boolean repeating;
    public final LinkedHashMap<StreamKey, StreamEntry> streams = new LinkedHashMap<>();

    public RequestInfo(CameraRequest request, boolean repeating, StreamEntry... streams) {
        this.request = request;
        this.repeating = repeating;
        for (StreamEntry stream : streams) {
            this.streams.put(new StreamKey(stream.id), stream);
        }
    }

    public CameraRequest getRequest() {
        return request;
    }

    public Map<StreamKey, StreamEntry> getStreams() {
        return streams;
    }

    public boolean isRepeating() {
        return repeating;
    }
}
