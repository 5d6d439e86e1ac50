package unnamed;

import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the provisioning screen out of screenshots and recents while pairing secrets and Wi-Fi passwords may show
 * on it: set when the Dart side asks for availability, cleared on disconnect.
 */
public final class ProvisionerUiTask implements Runnable {
    public final BleProvisioner provisioner;
    public final boolean secure;

    public ProvisionerUiTask(BleProvisioner provisioner, boolean secure) {
        this.provisioner = provisioner;
        this.secure = secure;
    }

    @Override
    public void run() {
        Window window = provisioner.activity.getWindow();
        if (secure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
