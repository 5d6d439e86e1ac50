/*
 * Yields a span's integers one at a time, by step, up to last inclusive.
 */
package unnamed;

import java.util.NoSuchElementException;

/** Walks an IntSpan; hasMore tells whether nextInt has a value left. */
public final class IntSpanIterator {
    public final int last;
    public final int step;
    public boolean hasMore;
    private int next;

    public IntSpanIterator(int first, int last, int step) {
        this.last = last;
        this.step = step;
        this.hasMore = step > 0 ? first <= last : first >= last;
        this.next = first;
    }

    public int nextInt() {
        if (!hasMore) throw new NoSuchElementException();
        int value = next;
        // Ends at the value within one step of last: first 1, last 7, step 3 yields 1, 4, 7, since
        // 7 > 7 - 3 clears hasMore.
        if (step > 0 ? value > last - step : value < last - step) hasMore = false;
        else next += step;
        return value;
    }
}
