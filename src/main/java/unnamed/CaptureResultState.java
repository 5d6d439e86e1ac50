package unnamed;

/** The focus, exposure and white balance states of a capture result. */
public record CaptureResultState(FocusState focusState, ExposureState exposureState, WhiteBalanceState whiteBalanceState) {}
