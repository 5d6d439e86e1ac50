/*
 * Feeds BLE scan results into the provisioner's shared scanResults map and turns a scan failure
 * into finishScan(false) on the provisioner's task executor. Both paths act only while the
 * provisioner's pendingScanCallback is still this callback's reply.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/** Records each terminal that the discovery started by `reply` finds, by address with its latest RSSI. */
public final class ScanResultCallback extends ScanCallback {
    public final BleProvisioner provisioner;
    public final ResultCallback reply;

    public ScanResultCallback(BleProvisioner provisioner, ResultCallback reply) {
        this.provisioner = provisioner;
        this.reply = reply;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // A newer discovery replaces pendingScanCallback, so results still arriving from an older
        // scan are dropped here.
        if (provisioner.pendingScanCallback != reply) {
            return;
        }
        synchronized (provisioner.scanResults) {
            provisioner.scanResults.put(result.getDevice().getAddress(), result.getRssi());
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        provisioner.postTask(() -> {
            // Checked again on the executor, because the scan may be replaced between the failure
            // and this task running.
            if (provisioner.pendingScanCallback == reply) {
                provisioner.finishScan(false);
            }
        });
    }
}
