package unnamed;

import android.location.Location;
import android.location.LocationListener;

/** Ends its current-location request with the first location that any provider gives. */
public final class SingleLocationListener implements LocationListener {
    public final CurrentLocationRequest request;

    public SingleLocationListener(CurrentLocationRequest request) {
        this.request = request;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A listener that its request has already dropped answers nothing.
        if (request.listener == this) {
            request.finish("located", location);
        }
    }
}
