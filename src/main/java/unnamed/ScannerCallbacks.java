package unnamed;

import java.util.List;

/** Where a scanner controller reports the codes of a frame and its errors. */
public interface ScannerCallbacks {
    void onResult(List<String> barcodes);

    void onError(String message);
}
