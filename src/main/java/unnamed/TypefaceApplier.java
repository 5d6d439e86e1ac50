/*
 * Delivers a loaded typeface to a weakly held TextView. applyTypeface may rebuild the typeface
 * with a set weight, then stores it on the request and sets it on the view, but only while the
 * request still has an async font pending and the view still exists. runOnMainThread posts a
 * PostedTask for this applier to the main looper.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TypefaceApplier {
    public final TextFontHelper request;
    public final int weight;
    public final int flags;
    /**
     * Weak, so the view is not kept alive by this applier; if it has been collected, applyTypeface
     * skips it.
     */
    public final WeakReference viewRef;

    public TypefaceApplier(TextFontHelper request, int weight, int flags, WeakReference viewRef) {
        this.request = request;
        this.weight = weight;
        this.flags = flags;
        this.viewRef = viewRef;
    }

    public final void runOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new PostedTask(this, 4));
    }

    public final void applyTypeface(Typeface typeface) {
        // On API 28+, a weight other than -1 rebuilds the typeface with that weight, italic when
        // flags has Typeface.ITALIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (weight != -1) {
                typeface = TypefaceApi28.create(typeface, weight, (this.flags & Typeface.ITALIC) != 0);
            }
        }
        // If the request no longer has an async font pending, the typeface is neither stored nor
        // applied.
        if (request.asyncFontPending) {
            request.fontTypeface = typeface;
            TextView textView = (TextView) this.viewRef.get();
            if (textView != null) {
                // An attached view receives the typeface through a task posted to that view, while
                // a detached view is updated immediately with the request's style.
                if (textView.isAttachedToWindow()) {
                    textView.post(new ApplyTypefaceTask(textView, typeface, request.style));
                } else {
                    textView.setTypeface(typeface, request.style);
                }
            }
        }
    }
}
