package unnamed;

import java.util.Collections;
import java.util.List;

/** The one shared empty list. */
public final class EmptyLists {
    public static final List<Object> INSTANCE = Collections.emptyList();

    private EmptyLists() {}
}
