package unnamed;

/** A task posted to the main thread; kind selects the job and the owner's type. */
public final class PostedTask implements Runnable {
    private final Object owner;
    private final int kind;

    public PostedTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 4) {
            // Applies the applier's current typeface on the main thread.
            TypefaceApplier applier = (TypefaceApplier) this.owner;
            applier.applyTypeface(applier.request.fontTypeface);
        }
    }
}
