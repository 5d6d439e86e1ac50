package unnamed;

/** Ends the discovery that `reply` started, on the provisioner's executor, when its 10 s are up. */
public final class ScanTimeoutTask implements Runnable {
    public final BleProvisioner provisioner;
    public final ResultCallback reply;
    public final int command;

    public ScanTimeoutTask(BleProvisioner provisioner, ResultCallback reply, int command) {
        this.provisioner = provisioner;
        this.reply = reply;
        this.command = command;
    }

    @Override
    public void run() {
        provisioner.postTask(new ProvisioningCommandTask(provisioner, reply, command));
    }
}
