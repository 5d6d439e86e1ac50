package unnamed;

/** Which location sources the device can use. */
public final class LocationSettingsFlags {
    public final boolean gpsUsable;
    public final boolean networkUsable;

    public LocationSettingsFlags(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }
}
