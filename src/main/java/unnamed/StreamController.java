package unnamed;

import java.util.Collections;
import java.util.List;

/** Runs sessions on its host camera; ActionRunner rebuilds them after a session error. */
public class StreamController {
    public final UpdateGuard guard = new UpdateGuard();
    public Object config;
    public SessionSpec spec;
    public SessionHandle session;
    public List sessions = Collections.emptyList();
    /** The id of the host camera, null while unbound. */
    public String host;
    public Runnable updateListener;

    public final String getHost() {
        return host;
    }

    public final String getHostId() {
        Checks.checkNotNull(host);
        return host;
    }

    /** Closes the current session; the guard's pending work is dropped unless kept. */
    public final void resetState(boolean keepPending) {
        if (session != null) {
            session.close();
            session = null;
        }
        sessions = Collections.emptyList();
        if (!keepPending) {
            guard.pending.clear();
        }
    }

    public final SessionHandle createSession(String hostId, ControllerConfig config, SessionSpec spec) {
        return new SessionHandle(hostId, config, spec);
    }

    public final void applySessions(List sessions) {
        this.sessions = sessions;
    }

    public final void notifyUpdated() {
        if (updateListener != null) {
            updateListener.run();
        }
    }
}
