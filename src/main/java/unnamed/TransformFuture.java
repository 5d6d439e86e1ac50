package unnamed;

/**
 * Follows an input future: the input's value or cause goes to the completer, and a cancelled input
 * cancels this future (MultiTaskRunnable kind 2).
 */
public final class TransformFuture extends Completer {
    public Completer completer = this;
    public ObservableFuture input;

    public TransformFuture(ObservableFuture input) {
        this.input = input;
        input.addListener(new MultiTaskRunnable(2, input, this), InlineExecutors.INSTANCE);
    }
}
