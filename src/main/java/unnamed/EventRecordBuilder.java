package unnamed;

import java.util.Map;

/** The parts of an event record, as EventInternal copies them. */
public final class EventRecordBuilder {
    public String transportName;
    public Integer code;
    public EventPayload encodedPayload;
    public long eventMillis;
    public long uptimeMillis;
    public Map<String, String> autoMetadata;
}
