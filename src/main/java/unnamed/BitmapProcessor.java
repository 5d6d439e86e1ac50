package unnamed;

import android.graphics.Bitmap;

/** Prepares a frame's bitmap for the scanner: an ARGB copy that the scan owns, so the source can be recycled. */
public final class BitmapProcessor {
    private BitmapProcessor() {}

    public static Bitmap process(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
