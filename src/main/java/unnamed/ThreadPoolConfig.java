/*
 * Holds executor options with fixed thread-pool numbers. poolSize is the processor count minus two
 * but at least 4, so 8 cores give 6 and 4 cores give 4.
 */
package unnamed;

import java.util.Objects;

public final class ThreadPoolConfig {
    public final ExecutorOptions config;
    public final int poolSize = Math.max(4, Runtime.getRuntime().availableProcessors() - 2);
    public final int coreSize = 4;
    public final int threadPriority = -3;
    public final int fallbackValue = -1;

    public ThreadPoolConfig(ExecutorOptions config) {
        Objects.requireNonNull(config);
        this.config = config;
    }
}
