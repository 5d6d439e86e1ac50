package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/** A map that keeps its entries in insertion order in a list, with its size in a field. */
public final class IndexedMap<K, V> extends AbstractMap<K, V> {
    final ArrayList<Map.Entry<K, V>> entries = new ArrayList<>();
    public int size;

    @Override
    public V put(K key, V value) {
        for (Map.Entry<K, V> entry : entries) {
            if (Equality.areEqual(entry.getKey(), key)) {
                return entry.setValue(value);
            }
        }
        entries.add(new AbstractMap.SimpleEntry<>(key, value));
        size = entries.size();
        return null;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new IndexedEntrySet<>(this);
    }
}
