package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Keeps the client connection of each API key. */
public final class ApiManager {
    public final Map<Object, ClientConnection> clients = new HashMap<>();
}
