package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetConversions {
    private SetConversions() {}

    /** The distinct items, in their first order. */
    public static Set toSet(Collection items) {
        return new LinkedHashSet(items);
    }
}
