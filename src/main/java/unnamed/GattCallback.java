package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

/**
 * Joins the GATT events to the provisioner, each handled on its executor: a connection is followed by service
 * discovery, the service's 0x2901 descriptors are queued and read one by one, and characteristic values are the
 * terminal's replies. Events of any connection but the current one are dropped. Levels before 33 call only the
 * value-less forms, which hand the value on; from 33 the forms with the value are called.
 */
public final class GattCallback extends BluetoothGattCallback {
    public final BleProvisioner provisioner;

    public GattCallback(BleProvisioner provisioner) {
        this.provisioner = provisioner;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        provisioner.postTask(() -> {
            if (gatt != provisioner.gatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    provisioner.failWith("BLE_DISCOVERY_FAILED");
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                provisioner.failWith("BLE_CONNECT_FAILED");
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        provisioner.postTask(() -> {
            if (gatt != provisioner.gatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                provisioner.failWith("BLE_DISCOVERY_FAILED");
                return;
            }
            BluetoothGattService service = gatt.getService(BleProvisioner.SERVICE_UUID);
            if (service != null) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleProvisioner.USER_DESCRIPTION_UUID);
                    if (descriptor != null) {
                        provisioner.descriptorQueue.add(descriptor);
                    }
                    gatt.setCharacteristicNotification(characteristic, true);
                }
            }
            // A terminal without the service or its roles is told apart by readNextDescriptor.
            BleProvisioner.readNextDescriptor(provisioner);
        });
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        provisioner.postTask(new GattCallbackTask(this, gatt, status, value == null ? null : value.clone(), descriptor));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        onDescriptorRead(gatt, descriptor, status, descriptor.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        provisioner.postTask(new GattCallbackTask(this, gatt, value == null ? null : value.clone(), BluetoothGatt.GATT_SUCCESS, characteristic));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }
}
