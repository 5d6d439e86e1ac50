package unnamed;

/** Options a ThreadPoolConfig is made for. */
public interface ExecutorOptions {
}
