// Stand-in for the BLE terminal (a device): its side of the pairing handshake. SRP-6a on the 3072-bit group
// with SHA-512 (com.nimbusds:srp6a), its proof and a 12-byte nonce, then AES-GCM packets under the same
// counter rule as the app's ZySecurity2.
package device;

import com.google.protobuf.ByteString;
import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6ServerSession;
import com.nimbusds.srp6.SRP6VerifierGenerator;

import espressif.Sec2;
import espressif.Session;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays the device's side of the pairing. A command 0 naming the expected username gets a fresh
 * salt and SRP server value; any other message is checked as the client's proof and answered with
 * a 64-byte proof and a new 12-byte nonce. The AES key is the first 32 bytes of the session key
 * hash. Encrypt and decrypt share one counter, seeded from the nonce's last four bytes and
 * advanced per call.
 */
public final class TerminalSecurity {
    private static final SRP6CryptoParams PARAMS = SRP6CryptoParams.getInstance(3072, "SHA-512");
    private final SecureRandom random = new SecureRandom();
    private final String deviceId;
    private final String pairingSecret;
    private SRP6ServerSession server;
    private BigInteger clientPublic;
    private byte[] key;
    private byte[] nonce;
    private long counter;

    public TerminalSecurity(String deviceId, String pairingSecret) {
        this.deviceId = deviceId;
        this.pairingSecret = pairingSecret;
    }

    public boolean established() {
        return key != null;
    }

    /** Answers one handshake message of the app's with the terminal's reply. */
    public byte[] respond(byte[] request) throws Exception {
        final Sec2.Sec2Payload in = Session.SessionData.parseFrom(request).getSec2();
        final Sec2.Sec2Payload.Builder out = Sec2.Sec2Payload.newBuilder();
        if (in.getMsg() == Sec2.Sec2MsgType.S2Session_Command0) {
            key = null;
            final Sec2.S2SessionResp0.Builder reply = Sec2.S2SessionResp0.newBuilder();
            if (!in.getSc0().getClientUsername().toString(StandardCharsets.UTF_8).equals(deviceId)) {
                reply.setStatus(Sec2.Status.InvalidArgument);
            } else {
                final byte[] salt = new byte[16];
                random.nextBytes(salt);
                final BigInteger s = new BigInteger(1, salt);
                final BigInteger verifier = new SRP6VerifierGenerator(PARAMS).generateVerifier(s, deviceId, pairingSecret);
                server = new SRP6ServerSession(PARAMS);
                clientPublic = new BigInteger(1, in.getSc0().getClientPubkey().toByteArray());
                final BigInteger b = server.step1(deviceId, s, verifier);
                reply.setDeviceSalt(ByteString.copyFrom(salt))
                        .setDevicePubkey(ByteString.copyFrom(BigIntegerUtils.bigIntegerToBytes(b)));
            }
            out.setMsg(Sec2.Sec2MsgType.S2Session_Response0).setSr0(reply);
        } else {
            final Sec2.S2SessionResp1.Builder reply = Sec2.S2SessionResp1.newBuilder();
            try {
                final BigInteger proof = server.step2(clientPublic,
                        new BigInteger(1, in.getSc1().getClientProof().toByteArray()));
                nonce = new byte[12];
                random.nextBytes(nonce);
                key = Arrays.copyOf(server.getSessionKeyHash(), 32);
                counter = ((long) (nonce[8] & 0xFF) << 24) | ((nonce[9] & 0xFF) << 16)
                        | ((nonce[10] & 0xFF) << 8) | (nonce[11] & 0xFF);
                reply.setDeviceProof(ByteString.copyFrom(fixed(proof))).setDeviceNonce(ByteString.copyFrom(nonce));
            } catch (Exception e) {
                reply.setStatus(Sec2.Status.CryptoError);
            }
            out.setMsg(Sec2.Sec2MsgType.S2Session_Response1).setSr1(reply);
        }
        return Session.SessionData.newBuilder().setSecVer(Session.SecSchemeVersion.SecScheme2)
                .setSec2(out).build().toByteArray();
    }

    public byte[] encrypt(byte[] plaintext) throws Exception {
        return crypt(plaintext, Cipher.ENCRYPT_MODE);
    }

    public byte[] decrypt(byte[] ciphertext) throws Exception {
        return crypt(ciphertext, Cipher.DECRYPT_MODE);
    }

    private byte[] crypt(byte[] input, int mode) throws Exception {
        final byte[] iv = nonce.clone();
        iv[8] = (byte) (counter >> 24);
        iv[9] = (byte) (counter >> 16);
        iv[10] = (byte) (counter >> 8);
        iv[11] = (byte) counter;
        counter++;
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(input);
    }

    private static byte[] fixed(BigInteger value) {
        final byte[] raw = BigIntegerUtils.bigIntegerToBytes(value);
        final byte[] output = new byte[64];
        System.arraycopy(raw, 0, output, 64 - raw.length, raw.length);
        return output;
    }
}
