package unnamed;

import java.util.HashMap;

/** A map that the channel's codec sends to the Dart side as it is. */
public final class ResultMap extends HashMap<String, Object> {
    public ResultMap(int initialCapacity) {
        super(initialCapacity);
    }
}
