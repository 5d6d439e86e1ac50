package unnamed;

import java.util.Collections;

/** A stream controller for an output; rebuild replaces its session with one made from a new setup. */
public final class OutputController extends StreamController {
    public void rebuild(OutputSetup setup, SessionSpec spec) {
        resetState(false);
        session = createSession(getHostId(), setup, spec);
        applySessions(Collections.singletonList(session.open()));
    }
}
