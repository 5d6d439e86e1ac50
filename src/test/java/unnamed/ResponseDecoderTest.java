/*
 * Builds terminal replies byte by byte and checks that ResponseDecoder.decode turns a well-formed
 * one into a map and rejects corrupted ones. Every case shares the layout from reply and the
 * expectations passed by decode: name terminal-7, message type 4, transaction 12 and NONCE. Most
 * refusals change a single byte of a fresh reply and expect IllegalArgumentException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

public class ResponseDecoderTest {
    /**
     * Filled with 9, so zeroing one byte, as the d[9] case does, makes the reply's nonce differ
     * from the expected one.
     */
    private static final byte[] NONCE = new byte[16];

    static {
        Arrays.fill(NONCE, (byte) 9);
    }

    /** A reply in the terminal's layout: state 3, platform state 2, one network, receipt 7/5 for transaction 4. */
    private static byte[] reply(String name, String... ssids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(4);
        out.write(3);
        out.write(0);
        // Byte 4 packs two fields: the low three bits hold 7 and the platform state 2 sits from
        // bit 3 up, giving 23.
        out.write(7 | (2 << 3));
        // Transaction 12 is a big-endian int in bytes 5 to 8, so byte 8 holds its low byte.
        out.writeBytes(ByteBuffer.allocate(4).putInt(12).array());
        out.writeBytes(NONCE);
        byte[] id = name.getBytes(StandardCharsets.UTF_8);
        // For terminal-7 the length byte is 10 at index 25 and the name fills 26 to 35, so with
        // one network the count is at 36, the length at 37 and the receipt starts at 43.
        out.write(id.length);
        out.writeBytes(id);
        out.write(ssids.length);
        for (String ssid : ssids) {
            out.write(ssid.length());
            out.writeBytes(ssid.getBytes(StandardCharsets.UTF_8));
            // The signal level is written as its low byte and comes back decoded as -60.
            out.write(-60);
        }
        out.write(7);
        out.write(5);
        out.writeBytes(ByteBuffer.allocate(4).putInt(4).array());
        // Sixteen trailing bytes: a reply with one network totals 65 bytes, one without networks
        // 59.
        out.writeBytes(new byte[16]);
        return out.toByteArray();
    }

    private static Map<String, Object> decode(byte[] data) {
        return ResponseDecoder.decode(data, "terminal-7", 4, 12, NONCE);
    }

    @Test
    public void decodesWellFormedReply() {
        Map<String, Object> result = decode(reply("terminal-7", "home"));
        assertEquals(3, result.get("state"));
        assertEquals(2, result.get("platformState"));
        assertEquals(true, result.get("accepted"));
        assertEquals(7, result.get("receiptState"));
        assertEquals(5, result.get("receiptKind"));
        assertEquals(4, result.get("receiptTransaction"));
        assertArrayEquals(NONCE, (byte[]) result.get("_nonce"));
        Map<?, ?> network = (Map<?, ?>) ((List<?>) result.get("networks")).get(0);
        assertEquals("home", network.get("ssid"));
        assertEquals(-60, network.get("rssi"));
    }

    private static void refused(Consumer<byte[]> change) {
        byte[] data = reply("terminal-7", "home");
        change.accept(data);
        assertThrows(IllegalArgumentException.class, () -> decode(data));
    }

    @Test
    public void refusesMalformedReplies() {
        assertThrows(UpgradeRequiredException.class, () -> decode(new byte[] {1, 4}));
        assertThrows(IllegalArgumentException.class, () -> decode(null));
        // The 59-byte reply without networks, cut to 48 bytes, ends inside its trailing bytes.
        assertThrows(IllegalArgumentException.class, () -> decode(Arrays.copyOf(reply("terminal-7"), 48)));
        // message type, header low bits, header high bits, accepted flag
        refused(d -> d[1] = 5);
        refused(d -> d[4] = 6);
        refused(d -> d[4] = (byte) (7 | 64));
        refused(d -> d[3] = 2);
        // name and transaction
        refused(d -> d[26] = 'T');
        refused(d -> d[25] = 0);
        refused(d -> d[8] = 13);
        // nonce, network count and length, total size
        refused(d -> d[9] = 0);
        refused(d -> d[36] = 11);
        refused(d -> d[37] = 33);
        refused(d -> d[37] = 5);
        // The 65-byte reply with four zero bytes appended is too long.
        assertThrows(IllegalArgumentException.class, () -> decode(Arrays.copyOf(reply("terminal-7", "home"), 69)));
        // state and platform state
        refused(d -> d[2] = 10);
        refused(d -> d[4] = 7 | (5 << 3));
        // receipt state, kind and a receipt 7 without a transaction
        refused(d -> d[43] = 1);
        refused(d -> d[44] = 1);
        // Clearing the low byte of transaction 4 leaves receipt state 7 paired with transaction 0.
        refused(d -> d[48] = 0);
    }

    @Test
    public void helloReplyNeedsNoNonce() {
        byte[] data = reply("terminal-7");
        data[1] = 1;
        // Message type 1 decodes even though the expected nonce differs from the reply's, and it
        // still reports transaction 12.
        assertEquals(12, ResponseDecoder.decode(data, "terminal-7", 1, 12, new byte[16]).get("transaction"));
    }
}
