package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** The one current-location request of NativeBridgeHandler kind 21: it ends exactly once. */
public final class CurrentLocationRequest {
    public final Activity activity;
    public final LocationManager locationManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RunnableDispatcher timeoutTask = new RunnableDispatcher(this, 21);
    public MethodResult pendingResult;
    public Integer requestId;
    public SingleLocationListener listener;

    public CurrentLocationRequest(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Ends the pending request, if any: "cancelled", "unavailable", "permission_denied" or "timeout". */
    public void finish(String status) {
        finish(status, null);
    }

    /** Removes the timeout and the listener, then answers the pending call with the location or the status. */
    public void finish(String status, Location location) {
        MethodResult result = pendingResult;
        pendingResult = null;
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
        if (result == null) {
            return;
        }
        if (location == null) {
            result.error(status, "Current location " + status, null);
            return;
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("requestId", requestId);
        reply.put("latitude", location.getLatitude());
        reply.put("longitude", location.getLongitude());
        reply.put("accuracy", (double) location.getAccuracy());
        reply.put("timestamp", location.getTime());
        result.success(reply);
    }
}
