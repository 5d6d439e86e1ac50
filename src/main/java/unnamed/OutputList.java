package unnamed;

import java.util.ArrayList;

/** The output results of a frame. */
public final class OutputList extends ArrayList<OutputResult> {
    public int count() {
        return size();
    }
}
