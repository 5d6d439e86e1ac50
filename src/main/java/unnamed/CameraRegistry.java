package unnamed;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The runtime's cameras by id, the ones being released, and the future that is done once all are. */
public final class CameraRegistry {
    public final Object lock = new Object();
    public final Map<String, CameraInternalHandle> cameras = new LinkedHashMap<>();
    public final Set<CameraInternalHandle> releasingCameras = new HashSet<>();
    public ObservableFuture deinitFuture;
    public Completer deinitCompleter;
}
