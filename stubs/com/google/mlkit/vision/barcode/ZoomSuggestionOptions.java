// Stand-in for ML Kit's zoom suggestion options: only the callback that is asked to set a zoom ratio.
package com.google.mlkit.vision.barcode;

public final class ZoomSuggestionOptions {
    private ZoomSuggestionOptions() {}

    public interface ZoomCallback {
        boolean setZoom(float zoomRatio);
    }
}
