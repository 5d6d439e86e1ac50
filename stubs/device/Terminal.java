// Stand-in for the BLE terminal (a device) that the app provisions with Wi-Fi. Put in range on Robolectric's
// Bluetooth shadows, it advertises the provisioning service (found by the LE scanner's service filter) and serves it
// on each GATT connection the app opens to it: two characteristics whose 0x2901 descriptors read "prov-session" (the
// pairing handshake, TerminalSecurity) and "zy-wifi" (AES-GCM packets: version, type, transaction, challenge, id,
// body). It answers each packet in the app's reply layout from its own state: the networks around it for scan, the
// staged network for stage, its state and receipts for status, commit, cancel and forget.
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

public final class Terminal extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID SERVICE = UUID.fromString("d9df0000-8a6b-4f90-9d5e-3b9a0b574946");
    static final UUID NAME = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /** States: nothing configured, a network staged, a network joined. */
    static final int IDLE = 0, STAGED = 3, JOINED = 5;
    /** Receipt states: none, done, cancelled; receipt kinds: commit and forget (their operation codes). */
    static final int NONE = 0, DONE = 7, CANCELLED = 9, COMMIT = 5, FORGET = 7;

    private final String address;
    private final String deviceId;
    private final String pairingSecret;
    /** The Wi-Fi networks around the terminal, by SSID with their signal in dBm. */
    private final Map<String, Integer> networks = new LinkedHashMap<>();
    /** False once the terminal is out of range: it then answers nothing. */
    public volatile boolean inRange = true;
    private byte[] stagedSsid;
    private byte[] stagedPassword;
    private int stagedTransaction;
    private String joined;
    private int receiptState = NONE, receiptKind, receiptTransaction;
    private byte[] receiptSession = new byte[16];
    private final SecureRandom random = new SecureRandom();
    private TerminalSecurity security;
    private byte[] session;
    private int transaction;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic handshake;
    private BluetoothGattCharacteristic wifi;

    private Terminal(String address, String deviceId, String pairingSecret) {
        this.address = address;
        this.deviceId = deviceId;
        this.pairingSecret = pairingSecret;
        networks.put("Shop-Floor", -48);
        networks.put("Shop-Guest", -61);
        networks.put("Warehouse 2.4G", -77);
    }

    /** Puts a terminal in range of this Android's Bluetooth (which must be on), advertising at `address`. */
    public static Terminal inRange(Context context, String address, String deviceId, String pairingSecret) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Terminal terminal = new Terminal(address, deviceId, pairingSecret);
        shadowOf(device).setGattConnectionInterceptor(terminal);
        // Advertising data: flags, then the complete list of 128-bit service UUIDs (little-endian).
        ByteBuffer advertisement = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        advertisement.put(new byte[] {2, 1, 6, 17, 7}).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement.array()), -55, System.nanoTime()));
        return terminal;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        handshake = characteristic(service, 1, "prov-session");
        wifi = characteristic(service, 2, "zy-wifi");
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(handshake);
        shadow.allowCharacteristicNotification(wifi);
        security = new TerminalSecurity(deviceId, pairingSecret);
        session = null;
        if (inRange) {
            shadow.notifyConnection(address);
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int number, String name) {
        UUID uuid = new UUID(SERVICE.getMostSignificantBits() + ((long) number << 32), SERVICE.getLeastSignificantBits());
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(NAME, BluetoothGattDescriptor.PERMISSION_READ);
        descriptor.setValue(name.getBytes(StandardCharsets.UTF_8));
        characteristic.addDescriptor(descriptor);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        app.onDescriptorRead(gatt, descriptor, status, value);
    }

    /** The app's write has reached the terminal: acknowledged, then answered by a notification. */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] received = characteristic.getValue();
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (!inRange) {
            return;
        }
        byte[] reply;
        try {
            reply = characteristic == handshake ? security.respond(received) : security.encrypt(answer(security.decrypt(received)));
        } catch (Exception e) {
            return; // a message it cannot read goes unanswered
        }
        app.onCharacteristicChanged(gatt, characteristic, reply);
    }

    /** Carries out one decrypted packet and describes the terminal's state after it. */
    synchronized byte[] answer(byte[] packet) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(packet);
        int version = in.get(), type = in.get(), sequence = in.getInt();
        byte[] challenge = new byte[16];
        in.get(challenge);
        byte[] id = new byte[in.get() & 255];
        in.get(id);
        byte[] body = new byte[in.remaining()];
        in.get(body);
        boolean accepted = new String(id, StandardCharsets.UTF_8).equals(deviceId) && version == (type == 1 ? 1 : 2);
        if (type == 1 && accepted) {
            // hello opens a session: a fresh session id, transactions counted from 0 again
            session = new byte[16];
            random.nextBytes(session);
            transaction = 0;
        } else {
            accepted &= session != null && Arrays.equals(challenge, session);
        }
        boolean counted = type == 3 || type == 7;
        accepted &= counted ? sequence == transaction + 1 : sequence == transaction;
        Map<String, Integer> listed = new LinkedHashMap<>();
        if (accepted) {
            accepted = carryOut(type, body, sequence, listed);
        }
        if (accepted && counted) {
            transaction = sequence;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int state = stagedSsid != null ? STAGED : joined != null ? JOINED : IDLE;
        out.write(new byte[] {2, (byte) type, (byte) state, (byte) (accepted ? 0 : 1), (byte) (7 | (joined != null ? 2 : 0) << 3)});
        out.writeInt(sequence);
        out.write(session == null ? new byte[16] : session);
        byte[] name = deviceId.getBytes(StandardCharsets.UTF_8);
        out.write(name.length);
        out.write(name);
        out.write(listed.size());
        for (Map.Entry<String, Integer> network : listed.entrySet()) {
            byte[] ssid = network.getKey().getBytes(StandardCharsets.UTF_8);
            out.write(ssid.length);
            out.write(ssid);
            out.write(network.getValue());
        }
        out.write(new byte[] {(byte) receiptState, (byte) receiptKind});
        out.writeInt(receiptTransaction);
        out.write(receiptSession);
        return bytes.toByteArray();
    }

    private boolean carryOut(int type, byte[] body, int sequence, Map<String, Integer> listed) {
        switch (type) {
            case 1: // hello
            case 4: // status
                return true;
            case 2: // scan
                networks.entrySet().stream().limit(10).forEach(network -> listed.put(network.getKey(), network.getValue()));
                return true;
            case 3: // stage: [ssid length, password length, ssid, password]
                if (body.length < 2 || body[0] < 1 || body[0] > 32 || body[1] < 8 || body[1] > 63 || body.length != 2 + body[0] + body[1]) {
                    return false;
                }
                stagedSsid = Arrays.copyOfRange(body, 2, 2 + body[0]);
                stagedPassword = Arrays.copyOfRange(body, 2 + body[0], body.length);
                stagedTransaction = sequence;
                String ssid = new String(stagedSsid, StandardCharsets.UTF_8);
                listed.put(ssid, networks.getOrDefault(ssid, 0));
                return true;
            case 5: // commit: joins the staged network
            case 6: // cancel: drops it
                if (stagedSsid == null) {
                    return false;
                }
                if (type == 5) {
                    joined = new String(stagedSsid, StandardCharsets.UTF_8);
                }
                receipt(type == 5 ? DONE : CANCELLED, COMMIT, stagedTransaction);
                Arrays.fill(stagedPassword, (byte) 0);
                stagedSsid = stagedPassword = null;
                return true;
            case 7: // forget: leaves the joined network
                if (joined == null) {
                    return false;
                }
                joined = null;
                receipt(DONE, FORGET, sequence);
                return true;
            default:
                return false;
        }
    }

    private void receipt(int state, int kind, int transaction) {
        receiptState = state;
        receiptKind = kind;
        receiptTransaction = transaction;
        receiptSession = session.clone();
    }
}
