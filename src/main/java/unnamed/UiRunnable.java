package unnamed;

/**
 * Work for the UI thread. Kind 0 tells the Dart side of a provisioning failure (`target` the provisioner,
 * `value` the map holding its reason); kind 1 answers a call with `value`, any other kind with the error `value`.
 */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public UiRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((BleProvisioner) target).methodChannel.invokeMethod("failure", value);
                return;
            case 1:
                ((MethodResult) target).success(value);
                return;
            default:
                ((MethodResult) target).error((String) value, (String) value, null);
        }
    }
}
