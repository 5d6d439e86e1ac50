package unnamed;

/** The answer of a location settings check; it is its own result and holds the states (null when unknown). */
public final class LocationSettingsResult {
    public final LocationSettingsResult result = this;
    public final LocationSettingsFlags states;

    public LocationSettingsResult(LocationSettingsFlags states) {
        this.states = states;
    }
}
