package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A set of provided values: providers are queued until the values are first asked for (MultiTaskRunnable kind 4). */
public final class LazyValueSet {
    public final Set<ValueProvider> providers = new HashSet<>();
    public Set<Object> values;

    public void add(ValueProvider provider) {
        new MultiTaskRunnable(4, this, provider).run();
    }

    /** The values; the first call resolves the queued providers. */
    public synchronized Set<Object> get() {
        if (values == null) {
            values = new HashSet<>();
            for (ValueProvider provider : providers) {
                values.add(provider.get());
            }
            providers.clear();
        }
        return Collections.unmodifiableSet(values);
    }
}
