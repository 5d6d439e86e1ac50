package unnamed;

/** Receives a successful task's result (MultiTaskRunnable's SuccessListener.onSuccess is this). */
public interface ResultListener {
    void onResult(Object result);
}
