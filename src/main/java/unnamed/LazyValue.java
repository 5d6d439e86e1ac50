/*
 * Runs the thunk on the first getValue and caches its result; a null thunk means computed.
 */
package unnamed;

import java.io.Serializable;

/** A value computed by its thunk on first use, once. */
public final class LazyValue implements Serializable {
    private transient LambdaThunk initializer;
    private Object value;

    public LazyValue(LambdaThunk initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            // Cleared after invoke returns, so a throwing thunk runs again next call.
            initializer = null;
        }
        return value;
    }

    public synchronized boolean isInitialized() {
        return initializer == null;
    }
}
