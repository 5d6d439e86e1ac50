/*
 * Tests EventInternal's string and integer metadata lookups with their defaults, its copy into an
 * EventRecordBuilder and the null checks that copy makes, and its value-based equals, hashCode and
 * toString.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.HashMap;
import org.junit.Test;

public class MessageEventRecordTest {
    private static EventInternal event(String name, Integer code, EventPayload payload) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("sdk", "35");
        metadata.put("model", "pixel");
        // Every test event has the same metadata and the times 10 and 20, so only name, code and
        // payload vary.
        return new EventInternal(name, code, payload, 10L, 20L, metadata);
    }

    private static EventPayload payload() {
        return new EventPayload("proto", new byte[] {1, 2});
    }

    @Test
    public void metadataLookupsAndCopyToBuilder() {
        EventInternal event = event("cct", 3, payload());
        assertEquals("pixel", event.get("model"));
        // A missing key gives an empty string and getInteger gives 0, while "sdk" parses to 35.
        assertEquals("", event.get("missing"));
        assertEquals(35, event.getInteger("sdk"));
        assertEquals(0, event.getInteger("missing"));

        EventRecordBuilder builder = event.toBuilder();
        assertEquals("cct", builder.transportName);
        assertEquals(Integer.valueOf(3), builder.code);
        assertEquals(payload(), builder.encodedPayload);
        assertEquals(10L, builder.eventMillis);
        assertEquals(20L, builder.uptimeMillis);
        // Clearing the builder's metadata leaves the event's intact, so the builder holds its own
        // map.
        builder.autoMetadata.clear();
        assertEquals("pixel", event.get("model"));
    }

    @Test
    public void copyRefusesNullTransportNameOrPayload() {
        // The copy fails with a NullPointerException naming the missing field.
        assertEquals("Null transportName",
                assertThrows(NullPointerException.class, () -> event(null, 3, payload()).toBuilder()).getMessage());
        assertEquals("Null encodedPayload",
                assertThrows(NullPointerException.class, () -> event("cct", 3, null).toBuilder()).getMessage());
    }

    @Test
    public void equalsHashCodeAndToString() {
        EventInternal event = event("cct", null, payload());
        assertEquals(event, event("cct", null, payload()));
        assertEquals(event.hashCode(), event("cct", null, payload()).hashCode());
        assertNotEquals(event, event("cct", 3, payload()));
        // Payloads that differ only in their bytes make the events unequal.
        assertNotEquals(event, event("cct", null, new EventPayload("proto", new byte[] {1})));
        assertEquals("EventInternal{transportName=cct, code=null, encodedPayload=" + payload()
                + ", eventMillis=10, uptimeMillis=20, autoMetadata=" + event.autoMetadata + "}", event.toString());
    }
}
