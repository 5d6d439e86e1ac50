package unnamed;

import java.util.Collection;

public final class CollectionHelpers {
    private CollectionHelpers() {}

    /** The size of a collection, or the default for any other iterable. */
    public static int sizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
