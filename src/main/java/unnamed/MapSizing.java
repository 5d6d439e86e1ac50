package unnamed;

public final class MapSizing {
    private MapSizing() {}

    /** A hash map's initial capacity that holds the expected number of entries without a resize. */
    public static int capacity(int expected) {
        return expected < 3 ? expected + 1 : (int) (expected / 0.75f + 1.0f);
    }
}
