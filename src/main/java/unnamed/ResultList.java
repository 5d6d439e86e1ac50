package unnamed;

import java.util.ArrayList;

/** A list that the channel's codec sends to the Dart side as it is. */
public final class ResultList extends ArrayList<Object> {
}
