/*
 * Event record with a transport name, an optional code, an encoded payload, two timestamps and a
 * string metadata map. Metadata reads fall back to defaults when a key is absent. toBuilder copies
 * every field into an EventRecordBuilder that gets its own metadata map. equals, hashCode and
 * toString all cover the same six fields.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {
    public final Integer code;
    public final EventPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map autoMetadata;
    public final String transportName;

    public EventInternal(String transportName, Integer code, EventPayload encodedPayload, long eventMillis, long uptimeMillis, HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }

    public final String get(String key) {
        String value = (String) this.autoMetadata.get(key);
        // A missing key gives an empty string rather than null, so callers need no null check.
        return value == null ? "" : value;
    }

    public final int getInteger(String key) {
        String value = (String) this.autoMetadata.get(key);
        if (value == null) {
            return 0;
        }
        // A missing key gives 0. A present value is parsed as a decimal int, so "12" gives 12
        // while "x" makes parseInt throw NumberFormatException.
        return Integer.parseInt(value);
    }

    public final EventRecordBuilder toBuilder() {
        EventRecordBuilder builder = new EventRecordBuilder();
        // transportName is checked first, then encodedPayload. A null one is reported through
        // Requirements.nullValue with its field name, and the method returns null.
        if (this.transportName != null) {
            builder.transportName = this.transportName;
            builder.code = this.code;
            if (this.encodedPayload != null) {
                builder.encodedPayload = this.encodedPayload;
                builder.eventMillis = this.eventMillis;
                builder.uptimeMillis = this.uptimeMillis;
                // The metadata map is copied, so later edits through the builder do not reach this
                // event's map.
                builder.autoMetadata = new HashMap(this.autoMetadata);
                return builder;
            }
            Requirements.nullValue("Null encodedPayload");
            return null;
        }
        Requirements.nullValue("Null transportName");
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EventInternal) {
            EventInternal eventInternal = (EventInternal) obj;
            // code is the only field compared null-safely. The other fields are dereferenced
            // directly on this instance.
            if (this.transportName.equals(eventInternal.transportName) && (this.code != null ? this.code.equals(eventInternal.code) : eventInternal.code == null) && this.encodedPayload.equals(eventInternal.encodedPayload) && this.eventMillis == eventInternal.eventMillis && this.uptimeMillis == eventInternal.uptimeMillis && this.autoMetadata.equals(eventInternal.autoMetadata)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is XORed in and multiplied by 1000003, and a null code contributes 0. Each
        // long is folded to an int by XORing its high and low halves. The metadata hash is XORed
        // in last, with no final multiply.
        int hashCode = (this.transportName.hashCode() ^ 1000003) * 1000003;
        Integer num = this.code;
        int hashCode2 = (((hashCode ^ (num == null ? 0 : num.hashCode())) * 1000003) ^ this.encodedPayload.hashCode()) * 1000003;
        long event = this.eventMillis;
        long uptime = this.uptimeMillis;
        return this.autoMetadata.hashCode() ^ ((((hashCode2 ^ ((int) (event ^ (event >>> 32)))) * 1000003) ^ ((int) (uptime ^ (uptime >>> 32)))) * 1000003);
    }

    @Override
    public final String toString() {
        return "EventInternal{transportName=" + this.transportName + ", code=" + this.code + ", encodedPayload=" + this.encodedPayload + ", eventMillis=" + this.eventMillis + ", uptimeMillis=" + this.uptimeMillis + ", autoMetadata=" + this.autoMetadata + "}";
    }
}
