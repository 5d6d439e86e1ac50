/*
 * Forwards to the Typeface.create overload with weight and italic, which exists only from API 28.
 */
package unnamed;

import android.graphics.Typeface;

/** Typeface calls added in API 28. */
public final class TypefaceApi28 {
    private TypefaceApi28() {}

    public static Typeface create(Typeface family, int weight, boolean italic) {
        return Typeface.create(family, weight, italic);
    }
}
