package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.veldetia.provisionsecurity.ZySecurity2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one provisioning command. Command 0 ends a scan, 1 resets, 2 sends an operation to the
 * connected device, 3 connects, and anything else reports capabilities.
 */
public final class ProvisioningCommandTask implements Runnable {
    public final int command;
    public final BleProvisioner controller;
    public final ResultCallback reply;

    public ProvisioningCommandTask(BleProvisioner controller, ResultCallback reply, int command) {
        this.command = command;
        this.controller = controller;
        this.reply = reply;
    }

    @Override
    public final void run() {
        int command = this.command;
        boolean supported = true;
        if (command != 0) {
            int timeoutKind = 0;
            if (command == 1) {
                BleProvisioner controller = this.controller;
                ResultCallback reply = this.reply;
                controller.cleanup();
                controller.activity.runOnUiThread(new ProvisionerUiTask(controller, false));
                // The reply is completed while holding its own monitor.
                synchronized (reply) {
                    reply.success(null);
                }
            } else if (command == 2) {
                BleProvisioner controller2 = this.controller;
                ResultCallback reply2 = this.reply;
                Map<String, Object> arguments = (HashMap) reply2.arguments;
                // Sending needs no command awaiting a reply, an open GATT connection and an
                // established session. The password is removed from the arguments on every exit
                // path.
                if (controller2.callback != null || controller2.gatt == null || controller2.security == null || !controller2.security.established()) {
                    arguments.remove("password");
                    reply2.error("PROVISIONING_NOT_READY");
                    return;
                }
                String operation = reply2.argument("op");
                if (operation == null) {
                    operation = "";
                }
                // Unknown names give -1 and "" gives 0, so opcode < 2 rejects unknown, empty and
                // "hello". scan through forget map to 2 through 7.
                int opcode = Arrays.asList("", "hello", "scan", "stage", "status", "commit", "cancel", "forget").indexOf(operation);
                if (opcode < 2) {
                    arguments.remove("password");
                    reply2.error("COMMAND_UNSUPPORTED");
                    return;
                }
                // The body stays empty for every operation except stage.
                byte[] body = new byte[0];
                try {
                    if (opcode == 3) {
                        String encoded = reply2.argument("ssidBytes");
                        byte[] ssidBytes;
                        if (encoded != null) {
                            // Flag 2 is Base64.NO_WRAP. Raw SSID bytes take priority over the
                            // "ssid" string.
                            ssidBytes = Base64.decode(encoded, 2);
                        } else {
                            String ssid = reply2.argument("ssid");
                            ssidBytes = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
                        }
                        String password = reply2.argument("password");
                        byte[] passwordBytes = (password != null ? password : "").getBytes(StandardCharsets.UTF_8);
                        arguments.remove("password");
                        try {
                            // The SSID must be 1-32 bytes and the password 8-63 bytes, so each
                            // length fits in one byte.
                            if (ssidBytes.length < 1 || ssidBytes.length > 32 || passwordBytes.length < 8 || passwordBytes.length > 63) {
                                throw new IllegalArgumentException();
                            }
                            // Layout is [ssidLen, passwordLen, ssid..., password...]. For example,
                            // a 4-byte SSID and an 8-byte password give a 14-byte body starting 4,
                            // 8.
                            byte[] payload = new byte[ssidBytes.length + 2 + passwordBytes.length];
                            body = payload;
                            payload[0] = (byte) ssidBytes.length;
                            body[1] = (byte) passwordBytes.length;
                            System.arraycopy(ssidBytes, 0, body, 2, ssidBytes.length);
                            System.arraycopy(passwordBytes, 0, body, ssidBytes.length + 2, passwordBytes.length);
                        } finally {
                            // The password copy is zeroed whether or not the body was built.
                            Arrays.fill(passwordBytes, (byte) 0);
                        }
                    }
                    if (opcode == 3 || opcode == 7) {
                        int sequence = controller2.sequence;
                        // Only stage and forget consume a sequence number, and it refuses to go
                        // past Integer.MAX_VALUE.
                        if (sequence == Integer.MAX_VALUE) {
                            throw new IllegalStateException();
                        }
                        controller2.sequence = sequence + 1;
                    }
                    // The callback is set just before sending, so the catch below can tell input
                    // errors from send errors.
                    controller2.callback = reply2;
                    controller2.sendPacket(opcode, body);
                } catch (Exception e) {
                    // Any built body is zeroed so credentials do not linger.
                    Arrays.fill(body, (byte) 0);
                    arguments.remove("password");
                    // A null callback means the failure came before sending, so the reply is
                    // answered directly. Otherwise it is reported through failWith.
                    if (controller2.callback == null) {
                        reply2.error("COMMAND_INPUT_INVALID");
                    } else {
                        controller2.failWith("COMMAND_FAILED");
                    }
                }
            } else if (command == 3) {
                BleProvisioner controller3 = this.controller;
                ResultCallback reply3 = this.reply;
                // Connecting needs the API-level check and the permission check to pass.
                if (ApiLevels.isAtLeast26(Build.VERSION.SDK_INT) && controller3.hasRequiredPermissions()) {
                    // Only one operation runs at a time: no pending command, no GATT connection
                    // and no scan in progress.
                    if (controller3.callback == null && controller3.gatt == null && controller3.pendingScanCallback == null) {
                        String deviceId = reply3.argument("deviceId");
                        if (deviceId == null) {
                            deviceId = "";
                        }
                        String pairingSecret = reply3.argument("pairingSecret");
                        if (pairingSecret == null) {
                            pairingSecret = "";
                        }
                        ((HashMap) reply3.arguments).remove("pairingSecret");
                        String address = reply3.argument("address");
                        if (address == null) {
                            address = "";
                        }
                        boolean nearby;
                        synchronized (controller3.scanResults) {
                            // Only addresses already recorded by a scan may be connected.
                            nearby = controller3.scanResults.containsKey(address);
                        }
                        if (nearby && deviceId.matches("[A-Za-z0-9_-]{1,64}") && pairingSecret.matches("[A-HJ-NP-Z2-9]{12}")) {
                            BleProvisioner.logError("connect_start address=" + address + " nearby=" + controller3.scanResults.size());
                            try {
                                // Fresh session state is set up before connecting: the sequence
                                // restarts at 0 and the challenge is cleared.
                                controller3.security = new ZySecurity2(deviceId, pairingSecret);
                                controller3.deviceId = deviceId;
                                controller3.sequence = 0;
                                Arrays.fill(controller3.challenge, (byte) 0);
                                controller3.initial = true;
                                controller3.callback = reply3;
                                Handler handler = controller3.handler;
                                Runnable runnable = controller3.timeoutTask;
                                if (runnable != null) {
                                    handler.removeCallbacks(runnable);
                                }
                                // Any earlier timeout is replaced by a new 15-second one.
                                handler.postDelayed(controller3.timeoutTask = new TimeoutRunnable(controller3, timeoutKind), 15000L);
                                BluetoothManager manager = (BluetoothManager) controller3.activity.getSystemService("bluetooth");
                                // A missing BluetoothManager throws here and is reported as
                                // BLE_CONNECT_FAILED by the catch below.
                                BluetoothDevice device = (manager != null ? manager.getAdapter() : null).getRemoteDevice(address);
                                // autoConnect is false, and transport 2 is
                                // BluetoothDevice.TRANSPORT_LE.
                                controller3.gatt = device.connectGatt(controller3.activity, false, controller3.gattCallback, 2);
                                if (controller3.gatt == null) {
                                    controller3.failWith("BLE_CONNECT_FAILED");
                                }
                            } catch (Exception e2) {
                                controller3.failWith("BLE_CONNECT_FAILED");
                            }
                        } else {
                            // This logs which checks failed, not the id or secret values.
                            BleProvisioner.logError("connect_reject discovered=" + nearby + " idOk=" + deviceId.matches("[A-Za-z0-9_-]{1,64}") + " secretOk=" + pairingSecret.matches("[A-HJ-NP-Z2-9]{12}"));
                            reply3.error("PAIRING_INPUT_INVALID");
                        }
                    } else {
                        reply3.error("PROVISIONING_BUSY");
                    }
                } else {
                    reply3.error("NEARBY_PERMISSION_REQUIRED");
                }
            } else {
                BleProvisioner controller4 = this.controller;
                ResultCallback reply4 = this.reply;
                Activity activity = controller4.activity;
                activity.runOnUiThread(new ProvisionerUiTask(controller4, true));
                // The capability report holds fixed values plus whether BLE can be used on this
                // device.
                ResultMap hashMap = new ResultMap(0);
                hashMap.put("pluginVersion", 2);
                hashMap.put("minimumAndroidApi", 26);
                int apiVersion = Build.VERSION.SDK_INT;
                hashMap.put("requiresLegacyLocationPermission", Boolean.valueOf(ApiLevels.isBetween26And30(apiVersion)));
                if (ApiLevels.isAtLeast26(apiVersion)) {
                    BluetoothManager manager2 = (BluetoothManager) activity.getSystemService("bluetooth");
                    // Support needs the API-level check, a Bluetooth adapter and the BLE system
                    // feature.
                    if ((manager2 != null ? manager2.getAdapter() : null) == null || !activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                        supported = false;
                    }
                } else {
                    supported = false;
                }
                hashMap.put("supported", Boolean.valueOf(supported));
                reply4.success(hashMap);
            }
        } else {
            BleProvisioner controller5 = this.controller;
            ResultCallback reply5 = this.reply;
            // Only the reply that started the current scan can end it; any other reply is ignored.
            if (controller5.pendingScanCallback == reply5) {
                controller5.finishScan(true);
            }
        }
    }
}
