/*
 * Validates a version-2 response frame and parses it into a map of fields. The frame is checked
 * against the expected message type, name, transaction and, except for message type 1, the
 * expected nonce. The layout is: version, type, state, accepted flag, header byte, 4-byte
 * transaction, 16-byte nonce, then the name length and name. After those come the network count
 * and entries, then a fixed 22-byte receipt trailer. Each failed check calls Requirements.fail and
 * returns null.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class ResponseDecoder {
    public static Map<String, Object> decode(byte[] data, String name, int messageType, int transaction, byte[] expectedNonce) {
        byte acceptedFlag;
        int networkIndex = 0;
        // A non-empty frame whose version byte is not 2 throws UpgradeRequiredException instead of
        // taking the generic failure path.
        if (data != null && data.length > 0 && data[0] != 2) {
            throw new UpgradeRequiredException();
        }
        // 49 bytes covers the 26-byte header, the network count byte and the 22-byte trailer. It
        // also guarantees that index 25 can be read.
        if (data == null || data.length < 49 || data[0] != 2 || data[1] != messageType) {
            Requirements.fail();
            return null;
        }
        int header = data[4];
        // The low three header bits must all be set and the top two must be clear. Bits 3 to 5
        // hold platformState, which is checked further down.
        if ((header & 7) != 7) {
            Requirements.fail();
            return null;
        }
        if ((header & 192) != 0 || (acceptedFlag = data[3]) < 0 || acceptedFlag > 1) {
            Requirements.fail();
            return null;
        }
        // Masking with 255 reads the length as unsigned. The frame must then hold at least 49 plus
        // that many bytes.
        int nameLength = data[25] & 255;
        if (nameLength < 1 || nameLength > 64 || data.length < nameLength + 49 || !name.equals(new String(data, 26, nameLength, StandardCharsets.UTF_8))) {
            Requirements.fail();
            return null;
        }
        // ByteBuffer reads the transaction big-endian from bytes 5 to 8.
        if (ByteBuffer.wrap(data, 5, 4).getInt() != transaction) {
            Requirements.fail();
            return null;
        }
        byte[] nonce = Arrays.copyOfRange(data, 9, 25);
        if (messageType != 1 && !Arrays.equals(expectedNonce, nonce)) {
            Requirements.fail();
            return null;
        }
        // For example, a 4-byte name puts the count at index 30 and the first network entry at 31.
        int networkCount = data[nameLength + 26] & 255;
        int offset = nameLength + 27;
        if (networkCount > 10) {
            Requirements.fail();
            return null;
        }
        ArrayList networks = new ArrayList();
        while (networkIndex < networkCount) {
            if (offset >= data.length) {
                Requirements.fail();
                return null;
            }
            // Each entry is a length byte of at most 32, that many SSID bytes, then one signed
            // RSSI byte. The RSSI byte must also lie inside the frame.
            int ssidStart = offset + 1;
            int ssidLength = data[offset] & 255;
            if (ssidLength > 32) {
                Requirements.fail();
                return null;
            }
            int ssidEnd = ssidLength + ssidStart;
            if (ssidEnd >= data.length) {
                Requirements.fail();
                return null;
            }
            byte[] ssid = Arrays.copyOfRange(data, ssidStart, ssidEnd);
            HashMap network = new HashMap();
            network.put("ssid", new String(ssid, StandardCharsets.UTF_8));
            network.put("ssidBytes", Base64.getEncoder().encodeToString(ssid));
            network.put("rssi", (int) data[ssidEnd]);
            networks.add(network);
            networkIndex++;
            offset = ssidEnd + 1;
        }
        // Exactly 22 bytes must remain. With a 4-byte name and no networks, offset is 31 and the
        // frame must be 53 bytes long.
        if (offset + 22 != data.length) {
            Requirements.fail();
            return null;
        }
        byte state = data[2];
        if (state < 0 || state > 9) {
            Requirements.fail();
            return null;
        }
        int platformState = (data[4] >> 3) & 7;
        if (platformState > 4) {
            Requirements.fail();
            return null;
        }
        int receiptState = data[offset] & 255;
        int receiptKind = data[offset + 1] & 255;
        int receiptTransaction = ByteBuffer.wrap(data, offset + 2, 4).getInt();
        // receiptState 7 also needs a nonzero kind and a positive receipt transaction.
        if ((receiptState == 0 || receiptState == 7 || receiptState == 9) && (receiptKind == 0 || receiptKind == 5 || receiptKind == 7)) {
            if (receiptState == 7 && (receiptKind == 0 || receiptTransaction <= 0)) {
                Requirements.fail();
                return null;
            }
            HashMap result = new HashMap();
            result.put("protocol", 2);
            result.put("platformState", Integer.valueOf(platformState));
            result.put("state", (int) data[2]);
            // accepted is true when the flag byte is 0.
            result.put("accepted", Boolean.valueOf(data[3] == 0));
            result.put("transaction", Integer.valueOf(transaction));
            result.put("networks", networks);
            result.put("sessionId", Base64.getEncoder().encodeToString(nonce));
            result.put("_nonce", nonce);
            result.put("receiptState", Integer.valueOf(receiptState));
            result.put("receiptKind", Integer.valueOf(receiptKind));
            result.put("receiptTransaction", Integer.valueOf(receiptTransaction));
            Base64.Encoder encoder = Base64.getEncoder();
            // The trailer holds the state byte, the kind byte and a 4-byte transaction. The
            // 16-byte receipt session then runs from offset+6 to the end of the frame.
            int sessionStart = offset + 6;
            result.put("receiptSession", encoder.encodeToString(Arrays.copyOfRange(data, sessionStart, sessionStart + 16)));
            return result;
        }
        Requirements.fail();
        return null;
    }
}
