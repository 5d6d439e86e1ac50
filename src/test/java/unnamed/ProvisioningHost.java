package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import device.Terminal;

/**
 * The host's part for provisioning (the tests and the start command): this Android's Bluetooth is on with LE, the
 * nearby permissions are granted, and the terminal stand-in advertises in range.
 */
final class ProvisioningHost {
    static final String ADDRESS = "D4:5F:0A:00:00:07";
    static final String[] NEARBY = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    static Terminal terminalInRange(Application application, String deviceId, String pairingSecret) {
        shadowOf(application).grantPermissions(NEARBY);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(application.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        return Terminal.inRange(application, ADDRESS, deviceId, pairingSecret);
    }
}
