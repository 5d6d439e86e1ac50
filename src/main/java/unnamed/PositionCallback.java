package unnamed;

import android.location.Location;

/** Takes the positions of a location request, or its error. */
public interface PositionCallback {
    void onPosition(Location location);

    void onError(LocationErrorCode errorCode);
}
