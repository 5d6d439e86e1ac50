/*
 * Carries one Bluetooth GATT event into a BleProvisioner to be handled when run: kind 0 holds a
 * characteristic value with its status, and kind 1 holds a descriptor value. Characteristic values
 * drive the secure session. They first feed handshake messages to the provisioner's security
 * object, then are decrypted and decoded for the pending callback. Descriptor values choose the
 * session's characteristics and step discovery on to the next descriptor. Events from any
 * connection other than the provisioner's current one are ignored.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public final class GattCallbackTask implements Runnable {
   /**
    * run treats 0 as a characteristic event and any other value as a descriptor event.
    */
   public final int kind;
   public final GattCallback owner;
   public final BluetoothGatt gatt;
   public final byte[] data;
   public final int status;
   public final Parcelable payload;

   public GattCallbackTask(final GattCallback owner, final BluetoothGatt gatt, final byte[] data, final int status, final BluetoothGattCharacteristic characteristic) {
      this.owner = owner;
      this.gatt = gatt;
      this.data = data;
      this.status = status;
      this.payload = characteristic;
      this.kind = 0;
   }

   public GattCallbackTask(final GattCallback owner, final BluetoothGatt gatt, final int status, final byte[] data, final BluetoothGattDescriptor descriptor) {
      this.owner = owner;
      this.gatt = gatt;
      this.status = status;
      this.data = data;
      this.payload = descriptor;
      this.kind = 1;
   }

   @Override
   public final void run() {
      final BleProvisioner provisioner = this.owner.provisioner;
      final BluetoothGatt gatt = this.gatt;
      final byte[] data = this.data;
      final int status = this.status;
      switch (this.kind) {
         case 0: {
            final BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) this.payload;
            // Stale events still have their bytes wiped before they are dropped.
            if (gatt != provisioner.gatt) {
               if (data != null) {
                  Arrays.fill(data, (byte) 0);
               }

               return;
            }

            try {
               // Failed reads, missing data and values over 2048 bytes all end as
               // SECURE_REPLY_REJECTED through the generic catch.
               if (status != BluetoothGatt.GATT_SUCCESS || data == null || data.length > 2048) {
                  throw new IllegalStateException();
               }

               if (provisioner.initial) {
                  if (characteristic != provisioner.handshakeCharacteristic) {
                     throw new IllegalStateException();
                  }

                  // Each handshake message yields the next one to write back; a null result ends
                  // the handshake, so the session leaves the initial phase and calls sendPacket(1,
                  // ...) with an empty body.
                  final byte[] handshake = provisioner.security.handshake(data);
                  if (handshake != null) {
                     provisioner.writeData(provisioner.handshakeCharacteristic, handshake);
                  } else {
                     provisioner.initial = false;
                     provisioner.sendPacket(1, new byte[0]);
                  }
               } else {
                  if (characteristic != provisioner.writeCharacteristic) {
                     throw new IllegalStateException();
                  }

                  final byte[] decrypt = provisioner.security.decrypt(data);

                  try {
                     final Map<String, Object> fields = ResponseDecoder.decode(decrypt, provisioner.deviceId, provisioner.opType, provisioner.sequence, provisioner.challenge);
                     // The nonce is removed so it is not delivered, and it becomes the challenge
                     // passed to the next decode.
                     provisioner.challenge = (byte[]) fields.remove("_nonce");
                     final ResultMap result = new ResultMap(0);
                     result.putAll(fields);
                     if (provisioner.timeoutTask != null) {
                        provisioner.handler.removeCallbacks(provisioner.timeoutTask);
                     }

                     final ResultCallback callback = provisioner.callback;
                     // Clearing the callback before invoking it means one reply reaches it at most
                     // once.
                     provisioner.callback = null;
                     if (callback != null) {
                        callback.deliver(result);
                     }
                  } finally {
                     Arrays.fill(decrypt, (byte) 0);
                  }
               }
            } catch (final UpgradeRequiredException e) {
               // This handler precedes the general one so upgrade errors get their own failure
               // code.
               provisioner.failWith("TERMINAL_UPGRADE_REQUIRED");
            } catch (final Exception e) {
               provisioner.failWith("SECURE_REPLY_REJECTED");
            } finally {
               // the received bytes are wiped on every path
               if (data != null) {
                  Arrays.fill(data, (byte) 0);
               }
            }

            return;
         }
         default: {
            final BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) this.payload;
            // Descriptor events from another connection are ignored without wiping data.
            if (gatt == provisioner.gatt) {
               String failure;
               if (status == BluetoothGatt.GATT_SUCCESS && data != null) {
                  final String name = new String(data, StandardCharsets.UTF_8);
                  BleProvisioner.logError("desc_" + name);
                  // A name that matches neither value still advances discovery.
                  if (name.equals("prov-session")) {
                     provisioner.handshakeCharacteristic = descriptor.getCharacteristic();
                  }

                  if (name.equals("zy-wifi")) {
                     provisioner.writeCharacteristic = descriptor.getCharacteristic();
                  }

                  // This is set before reading on, so a failure to start the next descriptor read
                  // is reported as a handshake error; on success, the return skips failWith.
                  failure = "SECURE_HANDSHAKE_REJECTED";
                  try {
                     BleProvisioner.readNextDescriptor(provisioner);
                     return;
                  } catch (final Exception e) {
                  }
               } else {
                  // A failed read or a missing value stops discovery.
                  failure = "BLE_DISCOVERY_FAILED";
               }

               provisioner.failWith(failure);
            }

            return;
         }
      }
   }
}
