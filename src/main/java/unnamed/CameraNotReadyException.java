package unnamed;

/** No camera is bound yet. */
public final class CameraNotReadyException extends Exception {}
