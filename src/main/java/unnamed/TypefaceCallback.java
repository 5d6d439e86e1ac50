package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

/** Receives a loaded font and hands it to its applier on the main thread (MultiTaskRunnable kind 1). */
public final class TypefaceCallback {
    public final TypefaceApplier applier;

    public TypefaceCallback(TypefaceApplier applier) {
        this.applier = applier;
    }

    public void onFontRetrieved(Typeface typeface) {
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable(1, this, typeface));
    }
}
