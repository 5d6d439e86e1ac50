/*
 * Compares objects by a kind code; only kind 3, ordering File objects by name, is handled, and any
 * other kind throws on first use.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/** A comparator chosen by kind: 3 orders files by name. */
public final class LambdaComparator implements Comparator<Object> {
    public final int kind;

    public LambdaComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // Case-sensitive String order, so "B.txt" sorts before "a.txt".
        if (kind == 3) return ((File) first).getName().compareTo(((File) second).getName());
        throw new IllegalStateException("kind " + kind);
    }
}
