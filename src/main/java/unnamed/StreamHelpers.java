/*
 * Reads an input stream to its end into one byte array, 8 KB at a time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class StreamHelpers {
    private StreamHelpers() {}

    /** Every byte left in the stream. */
    public static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Only a negative read ends the loop; the stream is left open.
        for (int read; (read = stream.read(buffer)) >= 0; ) bytes.write(buffer, 0, read);
        return bytes.toByteArray();
    }
}
