package unnamed;

/** Receives a successful task's result. */
public interface ResultListener {
    void onResult(Object result);
}
