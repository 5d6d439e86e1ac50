/*
 * A live view of an IndexedMap's entry list: iteration and size read that list directly, so later
 * puts show through.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/** The entries of an IndexedMap, in its order. */
public final class IndexedEntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {
    final IndexedMap<K, V> map;

    IndexedEntrySet(IndexedMap<K, V> map) {
        this.map = map;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return map.entries.iterator();
    }

    @Override
    public int size() {
        return map.entries.size();
    }
}
