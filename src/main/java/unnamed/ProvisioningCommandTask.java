/*
 * Runs one BLE provisioning command against a BleProvisioner and answers through a ResultCallback.
 * Command 0 ends this reply's pending scan, 1 tears the session down, 2 sends a named operation
 * over an open GATT connection with an established security object, 3 starts a pairing connection
 * to a scanned device, and any other value reports platform support. Commands 2 and 3 store the
 * reply in controller.callback, and a non-null callback makes both refuse new work. Secrets are
 * removed from the argument map as soon as they are read and before any error reply about input.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.veldetia.provisionsecurity.ZySecurity2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ProvisioningCommandTask implements Runnable {
    public final int command;
    public final BleProvisioner controller;
    /**
     * Holds the call's arguments and receives a success or an error; commands 2 and 3 may store it
     * on the controller.
     */
    public final ResultCallback reply;

    public ProvisioningCommandTask(BleProvisioner controller, ResultCallback reply, int command) {
        this.command = command;
        this.controller = controller;
        this.reply = reply;
    }

    @Override
    public final void run() {
        // Only the capability branch reads this. It becomes false when the API level is below 26,
        // the Bluetooth adapter is missing, or BLE is not a system feature.
        boolean supported = true;
        if (command != 0) {
            if (command == 1) {
                // Cleans up, hands a ProvisionerUiTask with false to the UI thread, and replies
                // null while holding the reply's lock.
                controller.cleanup();
                controller.activity.runOnUiThread(new ProvisionerUiTask(controller, false));
                synchronized (reply) {
                    reply.success(null);
                }
            } else if (command == 2) {
                Map<String, Object> arguments = (HashMap) reply.arguments;
                // A command needs no command already in flight, an open GATT connection, and a
                // security object that reports established.
                if (controller.callback != null || controller.gatt == null || controller.security == null || !controller.security.established()) {
                    arguments.remove("password");
                    reply.error("PROVISIONING_NOT_READY");
                    return;
                }
                String operation = reply.argument("op");
                if (operation == null) {
                    operation = "";
                }
                // The list position is the opcode passed to sendPacket, so "stage" gives 3 and
                // "forget" gives 7. The empty string and "hello" give 0 and 1 and are refused, as
                // is an unknown name, which gives -1.
                int opcode = Arrays.asList("", "hello", "scan", "stage", "status", "commit", "cancel", "forget").indexOf(operation);
                if (opcode < 2) {
                    arguments.remove("password");
                    reply.error("COMMAND_UNSUPPORTED");
                    return;
                }
                // Every opcode except stage sends an empty body.
                byte[] body = new byte[0];
                try {
                    if (opcode == 3) {
                        // Reads the SSID from the Base64 argument when present, otherwise from the
                        // UTF-8 bytes of "ssid".
                        String encoded = reply.argument("ssidBytes");
                        byte[] ssidBytes;
                        if (encoded != null) {
                            // Raw SSID bytes take priority over the
                            // "ssid" string.
                            ssidBytes = Base64.decode(encoded, Base64.NO_WRAP);
                        } else {
                            String ssid = reply.argument("ssid");
                            ssidBytes = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
                        }
                        String password = reply.argument("password");
                        byte[] passwordBytes = (password != null ? password : "").getBytes(StandardCharsets.UTF_8);
                        arguments.remove("password");
                        try {
                            // The SSID must be 1 to 32 bytes and the password 8 to 63 bytes, the
                            // WPA limits; anything else throws, and the outer catch replies
                            // COMMAND_INPUT_INVALID because the callback is still null.
                            if (ssidBytes.length < 1 || ssidBytes.length > 32 || passwordBytes.length < 8 || passwordBytes.length > 63) {
                                throw new IllegalArgumentException();
                            }
                            // Body layout: SSID length byte, password length byte, SSID bytes,
                            // then password bytes. For example, a 4-byte SSID and a 10-byte
                            // password give 16 bytes, with the password starting at offset 6.
                            byte[] payload = new byte[ssidBytes.length + 2 + passwordBytes.length];
                            body = payload;
                            payload[0] = (byte) ssidBytes.length;
                            body[1] = (byte) passwordBytes.length;
                            System.arraycopy(ssidBytes, 0, body, 2, ssidBytes.length);
                            System.arraycopy(passwordBytes, 0, body, ssidBytes.length + 2, passwordBytes.length);
                        } finally {
                            // The password bytes are zeroed whether or not the body was built.
                            Arrays.fill(passwordBytes, (byte) 0);
                        }
                    }
                    // Stage and forget each use up one sequence number; at Integer.MAX_VALUE the
                    // command fails instead of wrapping to a negative value.
                    if (opcode == 3 || opcode == 7) {
                        int sequence = controller.sequence;
                        if (sequence == Integer.MAX_VALUE) {
                            throw new IllegalStateException();
                        }
                        controller.sequence = sequence + 1;
                    }
                    // The reply is stored before sending, so if sendPacket throws, the non-null
                    // callback sends the error through failWith instead of a direct reply.
                    controller.callback = reply;
                    controller.sendPacket(opcode, body);
                } catch (Exception e) {
                    // Zeroes the body on failure, because for stage it holds the password.
                    Arrays.fill(body, (byte) 0);
                    arguments.remove("password");
                    if (controller.callback == null) {
                        reply.error("COMMAND_INPUT_INVALID");
                    } else {
                        controller.failWith("COMMAND_FAILED");
                    }
                }
            } else if (command == 3) {
                // Requires API 26 or higher and the needed permissions, and refuses while a
                // command, a connection or a scan is pending.
                if (ApiLevels.isAtLeast26(Build.VERSION.SDK_INT) && controller.hasRequiredPermissions()) {
                    if (controller.callback == null && controller.gatt == null && controller.pendingScanCallback == null) {
                        String deviceId = reply.argument("deviceId");
                        if (deviceId == null) {
                            deviceId = "";
                        }
                        String pairingSecret = reply.argument("pairingSecret");
                        if (pairingSecret == null) {
                            pairingSecret = "";
                        }
                        ((HashMap) reply.arguments).remove("pairingSecret");
                        String address = reply.argument("address");
                        if (address == null) {
                            address = "";
                        }
                        boolean nearby;
                        synchronized (controller.scanResults) {
                            // Only an address present in the current scan results can be
                            // connected.
                            nearby = controller.scanResults.containsKey(address);
                        }
                        if (nearby && deviceId.matches("[A-Za-z0-9_-]{1,64}") && pairingSecret.matches("[A-HJ-NP-Z2-9]{12}")) {
                            BleProvisioner.logError("connect_start address=" + address + " nearby=" + controller.scanResults.size());
                            try {
                                // Resets the session state: a new security object, sequence 0, a
                                // zeroed challenge and the initial flag set, with the reply stored
                                // as the pending callback.
                                controller.security = new ZySecurity2(deviceId, pairingSecret);
                                controller.deviceId = deviceId;
                                controller.sequence = 0;
                                Arrays.fill(controller.challenge, (byte) 0);
                                controller.initial = true;
                                controller.callback = reply;
                                Handler handler = controller.handler;
                                // Any earlier timeout is removed first, so only one 15-second
                                // TimeoutRunnable is pending.
                                Runnable runnable = controller.timeoutTask;
                                if (runnable != null) {
                                    handler.removeCallbacks(runnable);
                                }
                                handler.postDelayed(controller.timeoutTask = new TimeoutRunnable(controller, 0), 15000L);
                                BluetoothManager manager = (BluetoothManager) controller.activity.getSystemService(Context.BLUETOOTH_SERVICE);
                                // A null manager makes getRemoteDevice throw NullPointerException,
                                // and an invalid address makes it throw IllegalArgumentException;
                                // the catch reports either as BLE_CONNECT_FAILED.
                                BluetoothDevice device = (manager != null ? manager.getAdapter() : null).getRemoteDevice(address);
                                // autoConnect false asks for a direct connection over LE
                                // transport; a null result means the connection attempt did not
                                // start.
                                controller.gatt = device.connectGatt(controller.activity, false, controller.gattCallback, BluetoothDevice.TRANSPORT_LE);
                                if (controller.gatt == null) {
                                    controller.failWith("BLE_CONNECT_FAILED");
                                }
                            } catch (Exception e) {
                                controller.failWith("BLE_CONNECT_FAILED");
                            }
                        } else {
                            BleProvisioner.logError("connect_reject discovered=" + nearby + " idOk=" + deviceId.matches("[A-Za-z0-9_-]{1,64}") + " secretOk=" + pairingSecret.matches("[A-HJ-NP-Z2-9]{12}"));
                            reply.error("PAIRING_INPUT_INVALID");
                        }
                    } else {
                        reply.error("PROVISIONING_BUSY");
                    }
                } else {
                    reply.error("NEARBY_PERMISSION_REQUIRED");
                }
            } else {
                // Hands a ProvisionerUiTask with true to the UI thread, then replies with a
                // capability map whose plugin version 2 and minimum API 26 are fixed values.
                Activity activity = controller.activity;
                activity.runOnUiThread(new ProvisionerUiTask(controller, true));
                ResultMap hashMap = new ResultMap(0);
                hashMap.put("pluginVersion", 2);
                hashMap.put("minimumAndroidApi", 26);
                int apiVersion = Build.VERSION.SDK_INT;
                hashMap.put("requiresLegacyLocationPermission", ApiLevels.isBetween26And30(apiVersion));
                if (ApiLevels.isAtLeast26(apiVersion)) {
                    BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                    if ((manager != null ? manager.getAdapter() : null) == null || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        supported = false;
                    }
                } else {
                    supported = false;
                }
                hashMap.put("supported", supported);
                reply.success(hashMap);
            }
        } else {
            // Finishes the scan only when the pending scan callback is this same reply, so a
            // cancel from an older call cannot stop a newer scan.
            if (controller.pendingScanCallback == reply) {
                controller.finishScan(true);
            }
        }
    }
}
