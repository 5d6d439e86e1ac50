package unnamed;

/** A function whose result is Void. */
public interface VoidFunction {
    Object invoke(Object arg);
}
