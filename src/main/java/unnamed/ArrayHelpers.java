package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Array helpers of the drafts store and the bridge. */
public final class ArrayHelpers {
    private ArrayHelpers() {}

    public static Set<String> toSet(String[] values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    public static List<String> asList(String[] values) {
        return Arrays.asList(values);
    }

    /** The bytes from `from` up to `to`; a range past the end fails instead of padding. */
    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        Objects.checkFromToIndex(from, to, bytes.length);
        return Arrays.copyOfRange(bytes, from, to);
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** Joins each byte as the transform spells it; the last argument is the generated defaults mask (no prefix, postfix or limit). */
    public static String joinToString(byte[] bytes, CharSequence separator, LambdaFunction transform, int defaultsMask) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) text.append(separator);
            text.append(transform.invoke(bytes[i]));
        }
        return text.toString();
    }
}
