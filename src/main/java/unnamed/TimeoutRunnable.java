package unnamed;

/**
 * The 15 s wait for the terminal's answer: on the UI thread (kind 0) it hands itself on to the provisioner's
 * executor (kind 1), which fails the session unless a later write or a reply has replaced or cancelled it.
 */
public final class TimeoutRunnable implements Runnable {
    public final BleProvisioner provisioner;
    public final int kind;
    public final TimeoutRunnable origin;

    public TimeoutRunnable(BleProvisioner provisioner, int kind) {
        this(provisioner, kind, null);
    }

    private TimeoutRunnable(BleProvisioner provisioner, int kind, TimeoutRunnable origin) {
        this.provisioner = provisioner;
        this.kind = kind;
        this.origin = origin;
    }

    @Override
    public void run() {
        if (kind == 0) {
            provisioner.postTask(new TimeoutRunnable(provisioner, 1, this));
        } else if (provisioner.timeoutTask == origin) {
            provisioner.failWith("PROVISIONING_TIMEOUT");
        }
    }
}
