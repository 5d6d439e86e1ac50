package unnamed;

import java.util.function.Supplier;

/** Turns a call's input into its value. */
public final class ValueResolver {
    public static final ValueResolver INSTANCE = new ValueResolver();

    private ValueResolver() {}

    /** A Supplier gives its value; any other input is the value itself. */
    public Object resolve(Object input) {
        return input instanceof Supplier ? ((Supplier) input).get() : input;
    }
}
