package unnamed;

/** Receives the value a suspended call goes on with. */
public interface ParentContinuation {
    void resumeWith(Object value);
}
