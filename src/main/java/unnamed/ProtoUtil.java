package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Builds the encoders' field descriptors and the failure that they throw. */
public final class ProtoUtil {
    private ProtoUtil() {}

    /** A field's properties so far: the one given, under its kind. */
    public static <T> Map<Class<?>, Object> fieldProperty(Class<T> kind, T value) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(kind, value);
        return properties;
    }

    /** The field descriptor: its properties, fixed. */
    public static Map<Class<?>, Object> descriptor(Map<Class<?>, Object> properties) {
        return Collections.unmodifiableMap(new HashMap<>(properties));
    }

    public static UnsupportedOperationException unsupportedEncode(Object value) {
        return new UnsupportedOperationException(
                "No encoding for " + (value == null ? "null" : value.getClass().getName()));
    }
}
