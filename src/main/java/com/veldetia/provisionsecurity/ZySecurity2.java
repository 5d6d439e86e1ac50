/*
 * Runs the client side of a three-message SRP6a handshake (3072-bit group, SHA-512) over protobuf
 * session messages, then uses the derived session key for AES-GCM on later packets. The caller
 * first calls handshake(null), sends each non-null result to the device, and feeds each device
 * reply back into handshake; once it returns null, established() is true and encrypt and decrypt
 * work. The state field orders these steps, and a failure in either phase wipes key material
 * through close(), after which handshake and crypt fail.
 */
package com.veldetia.provisionsecurity;

import android.util.Log;

import com.espressif.provisioning.srp6a.BigIntegerUtils;
import com.espressif.provisioning.srp6a.SRP6ClientCredentials;
import com.espressif.provisioning.srp6a.SRP6ClientSession;
import com.espressif.provisioning.srp6a.SRP6CryptoParams;
import com.google.protobuf.ByteString;

import espressif.Sec2;
import espressif.Session;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.PairingFailures;

/**
 * ZY Security2 client
 */
public final class ZySecurity2 implements AutoCloseable {

    private String username;
    private SRP6ClientSession client;
    private byte[] key;
    private byte[] nonce;
    /**
     * Big-endian value of the last four nonce bytes, shared by encrypt and decrypt, so both draw
     * from one sequence in call order.
     */
    private long counter;
    /**
     * 0 before the first message, 1 after Command0, 2 after Command1, 3 established, -1 after
     * close.
     */
    private int state;

    /**
     * Construct ZySecurity2 instance
     *  @param username username to be used in the handshake
     * @param password password to be used in the handshake
     */
    public ZySecurity2(final String username, final String password) {
        // Usernames must be 1 to 64 characters and passwords 8 to 64, counted in UTF-16 chars
        // rather than UTF-8 bytes.
        if (username == null || username.isEmpty() || username.length() > 64 ||
                password == null || password.length() < 8 || password.length() > 64) {
            PairingFailures.reject("PAIRING_INPUT_INVALID");
            throw null;
        }
        this.username = username;
        client = new SRP6ClientSession();
        // The password goes into the SRP session here and is not kept in a field of this class.
        client.step1(username, password);
    }

    @Override
    public synchronized void close() {
        if (key != null) Arrays.fill(key, (byte) 0);
        if (nonce != null) Arrays.fill(nonce, (byte) 0);
        // With state -1, established() is false, handshake throws and crypt returns null.
        key = nonce = null;
        client = null;
        username = null;
        state = -1;
    }

    public synchronized boolean established() {
        return state == 3;
    }

    public synchronized byte[] handshake(final byte[] input) {
        Log.e("ZyProvisionSec", "hs_in state=" + state + " len=" + (input == null ? -1 : input.length));
        try {
            // The first call must pass null and returns serialized Command0 carrying the username
            // and the client public key.
            if (state == 0) {
                if (input != null) throw new IllegalStateException();
                final byte[] pub = BigIntegerUtils.bigIntegerToBytes(
                        client.getClientPublicKey(SRP6CryptoParams.getInstance(3072, "SHA-512")));
                final Sec2.S2SessionCmd0 cmd = Sec2.S2SessionCmd0.newBuilder()
                        .setClientUsername(ByteString.copyFrom(username, StandardCharsets.UTF_8))
                        .setClientPubkey(ByteString.copyFrom(pub)).build();
                state = 1;
                return envelope(Sec2.Sec2Payload.newBuilder()
                        .setMsg(Sec2.Sec2MsgType.S2Session_Command0).setSc0(cmd).build());
            }
            // Replies over 1024 bytes are refused before parsing.
            if (input == null || input.length > 1024) throw new IllegalArgumentException();
            final Session.SessionData response = Session.SessionData.parseFrom(input);
            if (response.getSecVer() != Session.SecSchemeVersion.SecScheme2 || !response.hasSec2())
                throw new IllegalArgumentException();
            if (state == 1) {
                if (response.getSec2().getMsg() != Sec2.Sec2MsgType.S2Session_Response0 ||
                        !response.getSec2().hasSr0())
                    throw new IllegalArgumentException();
                final Sec2.S2SessionResp0 resp = response.getSec2().getSr0();
                final byte[] salt = resp.getDeviceSalt().toByteArray();
                final byte[] devicePub = resp.getDevicePubkey().toByteArray();
                // Salt must be exactly 16 bytes; 384 bytes is the size of a 3072-bit value.
                if (resp.getStatusValue() != 0 || salt.length != 16 ||
                        devicePub.length < 1 || devicePub.length > 384)
                    throw new IllegalArgumentException();
                // Salt is passed both as a number and as raw bytes; M1 is the client proof,
                // left-padded to the 64-byte SHA-512 length.
                final SRP6ClientCredentials credentials = client.step2_for_client_evidence(
                        SRP6CryptoParams.getInstance(3072, "SHA-512"), new BigInteger(1, salt),
                        new BigInteger(1, devicePub), salt);
                final Sec2.S2SessionCmd1 cmd = Sec2.S2SessionCmd1.newBuilder()
                        .setClientProof(ByteString.copyFrom(fixed(credentials.M1, 64))).build();
                state = 2;
                return envelope(Sec2.Sec2Payload.newBuilder()
                        .setMsg(Sec2.Sec2MsgType.S2Session_Command1).setSc1(cmd).build());
            }
            if (state != 2) throw new IllegalStateException();
            if (response.getSec2().getMsg() != Sec2.Sec2MsgType.S2Session_Response1 ||
                    !response.getSec2().hasSr1())
                throw new IllegalArgumentException();
            final Sec2.S2SessionResp1 resp = response.getSec2().getSr1();
            final byte[] proof = resp.getDeviceProof().toByteArray();
            if (resp.getStatusValue() != 0 || proof.length != 64 ||
                    resp.getDeviceNonce().size() != 12)
                throw new IllegalArgumentException();
            // The device proof goes to step3; any exception it throws lands in the catch and ends
            // the session.
            client.step3(new BigInteger(1, proof));
            final byte[] secret = fixed(client.K, 64);
            // Session key K is padded to 64 bytes, its first 32 become the AES-256 key, and the
            // padded copy is wiped.
            key = Arrays.copyOf(secret, 32);
            Arrays.fill(secret, (byte) 0);
            nonce = resp.getDeviceNonce().toByteArray();
            // Example: nonce bytes 8 to 11 of 00 00 01 02 give counter 258, the value used for the
            // first packet.
            counter = ((long) (nonce[8] & 0xFF) << 24) | ((long) (nonce[9] & 0xFF) << 16) |
                    ((long) (nonce[10] & 0xFF) << 8) | ((long) (nonce[11] & 0xFF));
            state = 3;
            // The SRP state and username are no longer needed once the key exists.
            client = null;
            username = null;
            return null;
        } catch (final Exception e) {
            // Any failure, including the state checks above, wipes the session and surfaces as one
            // IllegalStateException.
            Log.e("ZyProvisionSec", "hs_error state=" + state + " " + e.getClass().getSimpleName() + ": " + e.getMessage());
            close();
            throw new IllegalStateException("SECURE_HANDSHAKE_REJECTED");
        }
    }

    public synchronized byte[] encrypt(final byte[] plaintext) {
        return crypt(plaintext, Cipher.ENCRYPT_MODE);
    }

    public synchronized byte[] decrypt(final byte[] ciphertext) {
        return crypt(ciphertext, Cipher.DECRYPT_MODE);
    }

    private byte[] crypt(final byte[] input, final int mode) {
        try {
            // Refuses before establishment, after close, for input over 2048 bytes, or once the
            // 32-bit counter space is used up.
            if (state != 3 || input == null || input.length > 2048 || counter >= 0xFFFFFFFFL)
                throw new IllegalStateException();
            // Example: counter 258 writes 00 00 01 02 into the last four bytes of the nonce copy.
            final byte[] iv = nonce.clone();
            iv[8] = (byte) (counter >> 24);
            iv[9] = (byte) (counter >> 16);
            iv[10] = (byte) (counter >> 8);
            iv[11] = (byte) counter;
            // Incremented on every call, even if setup or the tag check then fails, so this
            // instance never uses an IV twice.
            counter++;
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // With a 128-bit tag, ciphertext is 16 bytes longer than plaintext, and decryption
            // throws on a tag mismatch.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(input);
        } catch (final Exception e) {
            // Any crypto failure, including a bad tag, ends the session, and the caller gets null.
            close();
            PairingFailures.record("SECURE_PACKET_REJECTED");
            return null;
        }
    }

    /**
     * Uses the same SecScheme2 framing that handshake checks on replies.
     */
    private static byte[] envelope(final Sec2.Sec2Payload payload) {
        return Session.SessionData.newBuilder().setSecVer(Session.SecSchemeVersion.SecScheme2)
                .setSec2(payload).build().toByteArray();
    }

    private static byte[] fixed(final BigInteger value, final int length) {
        final byte[] raw = BigIntegerUtils.bigIntegerToBytes(value);
        if (raw.length > length) {
            PairingFailures.reject("PROOF_SIZE_INVALID");
            return null;
        }
        final byte[] output = new byte[length];
        // Left-pads the big-endian bytes with zeros, so a 62-byte value gets two leading zero
        // bytes.
        System.arraycopy(raw, 0, output, length - raw.length, raw.length);
        return output;
    }
}
