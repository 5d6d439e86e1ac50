/*
 * Feeds one provider's location fixes to a PositionCallback: startUpdates re-registers this
 * listener with the given request's interval and minimum distance on the main looper, and each fix
 * goes straight to the callback's onPosition.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;

/** Location updates from one provider, with its own request; each location goes to the callback. */
public final class LocationUpdater implements LocationListener {
    public final LocationManager locationManager;
    public final String provider;
    public final LocationRequest locationRequest;
    public final PositionCallback callback;

    public LocationUpdater(
            LocationManager locationManager, String provider, LocationRequest locationRequest, PositionCallback callback) {
        this.locationManager = locationManager;
        this.provider = provider;
        this.locationRequest = locationRequest;
        this.callback = callback;
    }

    /** Restarts the updates with the given request. */
    public void startUpdates(LocationRequest request) {
        // Drops any earlier registration of this listener before the new request is applied.
        locationManager.removeUpdates(this);
        locationManager.requestLocationUpdates(
                provider, request.getIntervalMillis(), request.getMinUpdateDistanceMeters(), this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs on the main looper, as passed at registration.
        callback.onPosition(location);
    }
}
