package unnamed;

/** A task completed once with a final state. */
public abstract class CompletableTask {
    public final Allocator allocator;
    public final boolean active;
    public volatile boolean completed;
    public Object state;

    protected CompletableTask(Allocator allocator, boolean active) {
        this.allocator = allocator;
        this.active = active;
    }

    /** Records the state, then runs afterCompletion on the completing thread. */
    public final void complete(Object state) {
        this.state = state;
        this.completed = true;
        afterCompletion(state);
    }

    public abstract void afterCompletion(Object state);
}
