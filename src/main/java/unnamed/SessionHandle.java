package unnamed;

/** A capture session on a host camera, made from a controller's config and spec. */
public final class SessionHandle {
    public final String hostId;
    public final ControllerConfig config;
    public final SessionSpec spec;
    public boolean opened;
    public boolean closed;

    public SessionHandle(String hostId, ControllerConfig config, SessionSpec spec) {
        this.hostId = hostId;
        this.config = config;
        this.spec = spec;
    }

    public SessionHandle open() {
        opened = true;
        return this;
    }

    public void close() {
        closed = true;
    }
}
