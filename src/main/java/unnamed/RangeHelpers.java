package unnamed;

/** Integer ranges. */
public final class RangeHelpers {
    private RangeHelpers() {}

    /** from up to, but not including, to. */
    public static IntSpan until(int from, int to) {
        return new IntSpan(from, to - 1, 1);
    }
}
