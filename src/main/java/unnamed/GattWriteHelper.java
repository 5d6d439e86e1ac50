package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** The API 33 characteristic write, kept apart so that older levels never load it. */
public final class GattWriteHelper {
    private GattWriteHelper() {}

    /** Returns the write's status code: BluetoothStatusCodes.SUCCESS when it was issued. */
    public static int writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        return gatt.writeCharacteristic(characteristic, data, characteristic.getWriteType());
    }
}
