/*
 * A ValueSource backed by the given map. A null map fails at construction, because calling
 * getClass on it throws NullPointerException.
 */
package unnamed;

import java.util.Map;

public final class StaticValueMap implements ValueSource {
    public final Map values;

    public StaticValueMap(Map map) {
        map.getClass();
        this.values = map;
    }
}
