package unnamed;

/** The loop a waiting thread runs while its task is not complete. */
public interface TaskLoop {
}
