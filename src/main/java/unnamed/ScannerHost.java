package unnamed;

/** Holds the scanner controller that zoom requests go to. */
public final class ScannerHost {
    public ScannerController controller;

    public ScannerHost(ScannerController controller) {
        this.controller = controller;
    }
}
