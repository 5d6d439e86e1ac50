package unnamed;

/** Holds the continuation suspended on it until it is resumed with a value. */
public final class CoroutineOwner {
    public ContinuationBase waiting;

    public void resume(Object value) {
        ContinuationBase continuation = this.waiting;
        this.waiting = null;
        continuation.resumeWith(value);
    }
}
