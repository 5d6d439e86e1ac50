/*
 * Drives the app side of the pairing handshake (ZySecurity2) against a TerminalSecurity peer that
 * shares the device id and pairing secret, then checks that packets decrypt on the other side in
 * both directions. The handshake advances by feeding each terminal reply back into handshake until
 * the app returns null. The tests also check refusals: a short secret, a mismatched secret, input
 * out of order, and use after close.
 */
package com.veldetia.provisionsecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import device.TerminalSecurity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZySecurity2Test {
    private static final String SECRET = "ABCDEFGH2345";

    /**
     * The app sends two messages and the terminal answers each one. Passing the second answer to
     * handshake must return null, which means the app has nothing more to send and pairing is
     * complete.
     */
    private static void pair(ZySecurity2 app, TerminalSecurity terminal) throws Exception {
        byte[] reply = terminal.respond(app.handshake(null));
        assertNull(app.handshake(terminal.respond(app.handshake(reply))));
    }

    @Test
    public void handshakeThenOnePacketEachWay() throws Exception {
        ZySecurity2 app = new ZySecurity2("terminal-7", SECRET);
        TerminalSecurity terminal = new TerminalSecurity("terminal-7", SECRET);
        pair(app, terminal);
        assertTrue(app.established());
        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(hello, terminal.decrypt(app.encrypt(hello)));
        byte[] answer = "answer".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(answer, app.decrypt(terminal.encrypt(answer)));
    }

    @Test
    public void wrongPairingSecretIsRejected() throws Exception {
        // Same length as SECRET, so the constructor accepts it, but it differs from the terminal's
        // secret.
        ZySecurity2 app = new ZySecurity2("terminal-7", "ZZZZZZZZ2345");
        TerminalSecurity terminal = new TerminalSecurity("terminal-7", SECRET);
        byte[] reply = terminal.respond(app.handshake(null));
        byte[] proofReply = terminal.respond(app.handshake(reply));
        // The mismatch only shows up when the app processes the terminal's second reply, and after
        // that neither side counts as established.
        assertThrows(IllegalStateException.class, () -> app.handshake(proofReply));
        assertFalse(app.established());
        assertFalse(terminal.established());
    }

    @Test
    public void refusals() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> new ZySecurity2("terminal-7", "short"));
        ZySecurity2 app = new ZySecurity2("terminal-7", SECRET);
        // Input before the first message, then nothing accepted after the failure.
        assertThrows(IllegalStateException.class, () -> app.handshake(new byte[1]));
        // The earlier failure leaves this instance refusing even a proper opening call.
        assertThrows(IllegalStateException.class, () -> app.handshake(null));
        // A packet after close is refused, and so is every later one.
        ZySecurity2 paired = new ZySecurity2("terminal-7", SECRET);
        TerminalSecurity terminal = new TerminalSecurity("terminal-7", SECRET);
        pair(paired, terminal);
        paired.close();
        // After close, encrypt and decrypt return null instead of throwing, even for a packet the
        // terminal encrypted correctly.
        assertNull(paired.encrypt(new byte[4]));
        assertNull(paired.decrypt(terminal.encrypt(new byte[4])));
    }
}
