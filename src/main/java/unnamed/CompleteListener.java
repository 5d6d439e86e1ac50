package unnamed;

/** Told when a task completes, whatever its outcome. */
public interface CompleteListener {
    void onComplete(PendingTask task);
}
