/*
 * Defers a typeface change: the view, typeface and style are captured at construction and applied
 * only when run.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/** Sets a typeface and style on a TextView when run. */
public final class ApplyTypefaceTask implements Runnable {
    private final TextView textView;
    private final Typeface typeface;
    private final int style;

    public ApplyTypefaceTask(TextView textView, Typeface typeface, int style) {
        this.textView = textView;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void run() {
        // The style goes in with the typeface, so the view can fake bold or italic that the
        // typeface lacks.
        this.textView.setTypeface(this.typeface, this.style);
    }
}
