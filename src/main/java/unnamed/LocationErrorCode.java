package unnamed;

/** Location errors as the Dart side knows them: the name is the code. */
public enum LocationErrorCode {
    locationServicesDisabled("The location services of the device are turned off."),
    errorWhileAcquiringPosition("The position of the device could not be acquired.");

    private final String description;

    LocationErrorCode(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
