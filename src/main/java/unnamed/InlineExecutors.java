package unnamed;

/** The shared inline executor. */
public final class InlineExecutors {
    public static final InlineExecutor INSTANCE = new InlineExecutor();

    private InlineExecutors() {}
}
