/*
 * Drives provisioning of a nearby device over Bluetooth LE. A scan filtered on SERVICE_UUID fills
 * scanResults with address-to-RSSI entries, which finishScan reports once to the pending callback.
 * After connecting, the queued descriptors are read one at a time, and then the handshake from the
 * security object is written. Later packets are built by sendPacket, encrypted, and written by
 * writeData under a 15-second timeout on the main-thread handler. Every failure goes through
 * failWith, which resets all shared state through cleanup and reports the reason to the waiting
 * callbacks and the UI. startScan refuses to start while a scan, a connection attempt or an open
 * GATT already exists.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.veldetia.provisionsecurity.ZySecurity2;
import com.veldetia.zongying.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class BleProvisioner {
    public static final UUID USER_DESCRIPTION_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * Single-thread executor, so posted tasks run one at a time in submission order.
     */
    public final ExecutorService executor;
    /**
     * Descriptors waiting to be read; readNextDescriptor removes them from the front, and cleanup
     * empties the queue.
     */
    public final ArrayDeque descriptorQueue = new ArrayDeque();
    /**
     * Copied into every packet whose type is not 1, and zeroed by cleanup.
     */
    public byte[] challenge = new byte[16];
    /**
     * Written as a big-endian int into packets whose type is not 1; sendPacket does not change it,
     * and cleanup resets it to 0.
     */
    public int sequence = 0;
    public int opType = 0;
    public boolean initial = true;
    public BluetoothGatt gatt;
    public final PlatformChannel methodChannel;
    public BluetoothLeScanner scanner;
    public ScanResultCallback scanCallback;
    /**
     * A non-null value marks a scan in progress; finishScan clears it under the object lock so the
     * scan result is delivered once.
     */
    public volatile ResultCallback pendingScanCallback;
    public ResultCallback connectCallback;
    /**
     * Maps device address to RSSI, and insertion order fixes the order of reported items; access
     * is guarded by locking the map itself.
     */
    public final LinkedHashMap scanResults = new LinkedHashMap();
    public boolean connected = false;
    public boolean busy = false;
    public ResultCallback callback;
    public static final UUID SERVICE_UUID = UUID.fromString("d9df0000-8a6b-4f90-9d5e-3b9a0b574946");
    public int retryCount = 0;
    public ZySecurity2 security;
    public String deviceId;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic handshakeCharacteristic;
    public boolean notifyEnabled = false;
    public TimeoutRunnable timeoutTask;
    public final Activity activity;
    /**
     * Main-looper handler that runs the scan and write timeouts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final GattCallback gattCallback = new GattCallback(this);

    /**
     * Registers the native bridge handler on the method channel, passing this instance and 23
     * unchanged.
     */
    public BleProvisioner(MainActivity mainActivity, MessengerHost binaryMessenger) {
        this.executor = Executors.newSingleThreadExecutor();
        this.activity = mainActivity;
        PlatformChannel methodChannelWrapper = new PlatformChannel(binaryMessenger, "zongying/terminal_wifi/v1");
        this.methodChannel = methodChannelWrapper;
        methodChannelWrapper.setHandler(new NativeBridgeHandler(this, 23));
    }

    // Reads the queued descriptors one at a time; once all are read, starts the handshake.
    public static void readNextDescriptor(BleProvisioner provisioner) {
        ArrayDeque queue = provisioner.descriptorQueue;
        // With no descriptors left, the handshake needs both characteristics; if either is
        // missing, provisioning fails with TERMINAL_UPGRADE_REQUIRED.
        if (queue.isEmpty()) {
            BluetoothGattCharacteristic handshake = provisioner.handshakeCharacteristic;
            if (handshake != null && provisioner.writeCharacteristic != null) {
                provisioner.writeData(handshake, provisioner.security.handshake(null));
                return;
            }
            provisioner.failWith("TERMINAL_UPGRADE_REQUIRED");
            return;
        }
        // Starts only one read; this method has to be called again to advance the queue, and a
        // refused read fails everything with BLE_DISCOVERY_FAILED.
        if (!provisioner.gatt.readDescriptor((BluetoothGattDescriptor) queue.removeFirst())) {
            provisioner.failWith("BLE_DISCOVERY_FAILED");
        }
    }

    public static void logError(String message) {
        Log.e("ZyProvision", message);
    }

    /**
     * Tears down all session state. A pending scan is reported as BLE_SCAN_FAILED, waiting
     * callbacks get USER_CANCELLED, and the timeout is cancelled. The security object and GATT are
     * closed and the challenge is zeroed. Each step checks for an already-cleared field, so a
     * second call adds nothing.
     */
    public final void cleanup() {
        finishScan(false);
        ResultCallback pending = this.connectCallback;
        if (pending != null) {
            pending.error("USER_CANCELLED");
            this.connectCallback = null;
        }
        ResultCallback reply = this.callback;
        this.callback = null;
        if (reply != null) {
            reply.error("USER_CANCELLED");
        }
        TimeoutRunnable timeout = this.timeoutTask;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
        this.timeoutTask = null;
        ZySecurity2 currentSecurity = this.security;
        if (currentSecurity != null) {
            currentSecurity.close();
        }
        this.security = null;
        BluetoothGatt currentGatt = this.gatt;
        if (currentGatt != null) {
            // A failing disconnect is ignored so that close and the field reset still run.
            try {
                currentGatt.disconnect();
            } catch (Exception e) {
            }
            this.gatt.close();
            this.gatt = null;
        }
        this.writeCharacteristic = null;
        this.handshakeCharacteristic = null;
        this.deviceId = null;
        Arrays.fill(challenge, (byte) 0);
        sequence = 0;
        descriptorQueue.clear();
        synchronized (scanResults) {
            scanResults.clear();
        }
    }

    /**
     * Drops the task silently once the executor is shut down or it rejects the task.
     */
    public final void postTask(Runnable runnable) {
        if (this.executor.isShutdown()) {
            return;
        }
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Takes both callbacks and nulls them before cleanup, so they receive this reason instead of
     * USER_CANCELLED; the UI is then told on its own thread with a map holding the reason.
     */
    public final void failWith(String reason) {
        logError("fail ".concat(reason));
        ResultCallback pending = this.connectCallback;
        ResultCallback reply = this.callback;
        this.connectCallback = null;
        this.callback = null;
        cleanup();
        if (pending != null) {
            pending.error(reason);
        }
        if (reply != null) {
            reply.error(reason);
        }
        ResultMap map = new ResultMap(0);
        map.put("reason", reason);
        this.activity.runOnUiThread(new UiRunnable(0, this, map));
    }

    /**
     * Returns at once if no scan is pending. Errors from stopScan are ignored. On success the
     * items list holds one map per device in first-seen order, so two devices give two maps with
     * address and rssi.
     */
    public final synchronized void finishScan(boolean success) {
        if (this.pendingScanCallback == null) {
            return;
        }
        try {
            this.scanner.stopScan(this.scanCallback);
        } catch (Exception e) {
        }
        ResultCallback resultCallback = this.pendingScanCallback;
        this.pendingScanCallback = null;
        this.scanner = null;
        this.scanCallback = null;
        logError("scan_finish success=" + success + " count=" + this.scanResults.size());
        if (!success) {
            resultCallback.error("BLE_SCAN_FAILED");
            return;
        }
        ResultList items = new ResultList();
        // Copies under the map's lock so that scan results arriving meanwhile cannot change it
        // during iteration.
        synchronized (this.scanResults) {
            for (Map.Entry entry : (Set<Map.Entry>) this.scanResults.entrySet()) {
                ResultMap item = new ResultMap(0);
                item.put("address", entry.getKey());
                item.put("rssi", entry.getValue());
                items.add(item);
            }
        }
        ResultMap result = new ResultMap(0);
        result.put("items", items);
        resultCallback.success(result);
    }

    /**
     * Returns false unless ApiLevels.isAtLeast26 holds.
     */
    public final boolean hasRequiredPermissions() {
        int i = Build.VERSION.SDK_INT;
        boolean hasFineLocation = this.activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasScan = this.activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        boolean hasConnect = this.activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        // Legacy levels need fine location, newer ones need both scan and
        // connect.
        return ApiLevels.isAtLeast26(i) && (ApiLevels.isBetween26And30(i) ? hasFineLocation : hasScan && hasConnect);
    }

    // Packet layout: version, type, sequence, 16-byte challenge, id length, id, payload.
    public final void sendPacket(int type, byte[] payload) {
        // The type is recorded before encoding, even if the write later fails.
        this.opType = type;
        byte[] idBytes = deviceId.getBytes(StandardCharsets.UTF_8);
        // The 23 fixed bytes are version 1, type 1, sequence 4, challenge 16 and id length 1. A
        // 5-byte id with a 10-byte payload gives 23 + 5 + 10 = 38 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(idBytes.length + 23 + payload.length).order(ByteOrder.BIG_ENDIAN);
        // Type 1 uses version 1, sequence 0 and an all-zero challenge; every other type uses
        // version 2 with the current sequence and challenge.
        buffer.put((byte) (type == 1 ? 1 : 2)).put((byte) type).putInt(type == 1 ? 0 : sequence).put(type == 1 ? new byte[16] : challenge)
                .put((byte) idBytes.length).put(idBytes).put(payload);
        byte[] packet = buffer.array();
        try {
            writeData(writeCharacteristic, security.encrypt(packet));
        } finally {
            Arrays.fill(packet, (byte) 0);
            Arrays.fill(payload, (byte) 0);
        }
    }

    /**
     * Checks run in this order: busy, location (legacy levels only), adapter enabled, scanner
     * available; each failure reports its own code and starts nothing.
     */
    public final void startScan(ResultCallback resultCallback) {
        if (this.pendingScanCallback != null || this.connectCallback != null || this.gatt != null) {
            resultCallback.error("PROVISIONING_BUSY");
            return;
        }
        int i = Build.VERSION.SDK_INT;
        if (ApiLevels.isBetween26And30(i)) {
            boolean locationEnabled = false;
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    // From Android P on, the system location switch decides; earlier, either the
                    // gps or the network provider must be on. Any exception counts as disabled.
                    if (i >= Build.VERSION_CODES.P) {
                        locationEnabled = locationManager.isLocationEnabled();
                    } else {
                        locationEnabled = locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
                    }
                } catch (Exception e) {
                }
            }
            if (!locationEnabled) {
                resultCallback.error("LEGACY_LOCATION_SERVICES_REQUIRED");
                return;
            }
        }
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            resultCallback.error("BLUETOOTH_OFF");
            return;
        }
        this.scanner = adapter.getBluetoothLeScanner();
        if (this.scanner == null) {
            resultCallback.error("BLE_UNAVAILABLE");
            return;
        }
        // Set before starting, so that finishScan(false) in the catch block can report
        // BLE_SCAN_FAILED to this callback.
        this.pendingScanCallback = resultCallback;
        scanResults.clear();
        this.scanCallback = new ScanResultCallback(this, resultCallback);
        try {
            UUID uuid = SERVICE_UUID;
            logError("scan_start uuid=" + uuid);
            // Filters on the provisioning service UUID.
            scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid))
                    .build()), new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        } catch (Exception e) {
            finishScan(false);
            return;
        }
        // The 10-second scan timeout is posted only after the scan has started.
        handler.postDelayed(new ScanTimeoutTask(this, resultCallback, 0), 10000L);
    }

    /**
     * Replaces any earlier timeout with a new 15-second one, then writes with a response
     * requested. A refused write goes to failWith, whose cleanup removes the new timeout.
     */
    public final void writeData(BluetoothGattCharacteristic characteristic, byte[] data) {
        logError("gatt_write len=" + data.length);
        TimeoutRunnable timeoutRunnable = this.timeoutTask;
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        boolean written;
        handler.postDelayed(this.timeoutTask = new TimeoutRunnable(this, 0), 15000L);
        // The default write type waits for a response.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Tiramisu and later, success means the helper returned
            // BluetoothStatusCodes.SUCCESS; older levels store the value on the characteristic and
            // use the boolean result.
            if (GattWriteHelper.writeCharacteristic(this.gatt, characteristic, data) != BluetoothStatusCodes.SUCCESS) {
                written = false;
            } else {
                written = true;
            }
        } else {
            characteristic.setValue(data);
            written = this.gatt.writeCharacteristic(characteristic);
        }
        if (!written) {
            failWith("BLE_WRITE_FAILED");
        }
    }
}
