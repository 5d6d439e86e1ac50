package unnamed;

import android.graphics.Typeface;

/** A TextView's font state while a font loads asynchronously. */
public final class TextFontHelper {
    /** True while an asynchronous font load is still wanted. */
    public boolean asyncFontPending;
    /** The typeface last received. */
    public Typeface fontTypeface;
    /** The style passed on with the typeface. */
    public int style;
}
