package unnamed;

/** String helpers of the drafts store. */
public final class StringHelpers {
    private StringHelpers() {}

    /** True when the text is empty or only whitespace. */
    public static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    public static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }
}
