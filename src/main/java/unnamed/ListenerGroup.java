package unnamed;

import java.util.ArrayList;

/** Session event listeners that hear each event together (ActionRunner's default kind). */
public final class ListenerGroup {
    public final ArrayList<SessionEventListener> listeners = new ArrayList<>();
}
