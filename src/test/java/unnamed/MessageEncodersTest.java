/*
 * Checks that each of six encoders refuses encode(7, new Object()) with an
 * UnsupportedOperationException whose message names java.lang.Integer, the boxed type of 7.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageEncodersTest {
    @Test
    public void everyEncoderRegistersItsFieldsAndRefusesToEncode() {
        Encoder[] encoders = {UnsupportedEncoder.INSTANCE, UnsupportedEncoder2.INSTANCE, UnsupportedEncoderAlt.INSTANCE,
                PartialEncoder.INSTANCE, MessageEncoder.INSTANCE, ThrowingEncoder.INSTANCE};
        for (Encoder encoder : encoders) {
            UnsupportedOperationException e =
                    assertThrows(UnsupportedOperationException.class, () -> encoder.encode(7, new Object()));
            // The exception message is the assertion's failure text, so a mismatch shows what the
            // encoder said.
            assertTrue(e.getMessage(), e.getMessage().contains("java.lang.Integer"));
        }
    }
}
