package unnamed;

/** A camera in the registry; its release is done when the device has closed it. */
public final class CameraInternalHandle {
    private final Completer released = new Completer();
    boolean releasing;

    public synchronized ObservableFuture release() {
        releasing = true;
        return released;
    }

    /** The device has closed the camera. */
    public void onReleased() {
        released.set(null);
    }
}
