/*
 * Wraps a string array as a fixed-size list backed by it.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** Fixed lists. */
public final class ListHelpers {
    private ListHelpers() {}

    public static List<String> listOf(String[] values) {
        return Arrays.asList(values);
    }
}
