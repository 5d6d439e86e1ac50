/*
 * Robolectric tests of the app's current-location channel and of the task callbacks behind it.
 * Each call goes through AppDartSide.send on "zongying/current_location" with a JSON body holding
 * only a requestId, and its reply is read through dart.await. The tests check which status a
 * request ends with and that no location listener stays registered once a request ends. They also
 * check how NativeBridgeHandler kinds 3 to 6 turn a settled TaskImpl into MethodResult or
 * PositionCallback calls.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class BridgeLocationTest {
    /** The device refuses location to the app. */
    @Implements(LocationManager.class)
    public static class RefusingLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long time, float distance, LocationListener l, Looper looper) {
            // Any update request through this shadow fails at once, so the permission test expects
            // the bridge to answer "permission_denied" instead of waiting for a location.
            throw new SecurityException("no location permission");
        }
    }

    private final AppDartSide dart = new AppDartSide();
    private final LocationManager manager = dart.controller.get().getSystemService(LocationManager.class);

    private BlockingQueue<Object[]> send(String method, int requestId) {
        return dart.send("zongying/current_location", method, "{\"requestId\": " + requestId + "}");
    }

    /**
     * Returns the first element of the awaited reply array, which the tests read as a location
     * map, a status string or null.
     */
    private Object answer(BlockingQueue<Object[]> reply) throws InterruptedException {
        return dart.await(reply).get(0);
    }

    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * An Exception outcome fails the task; anything else, null included, becomes its result, so a
     * null outcome still completes the task successfully.
     */
    private static void settle(TaskImpl task, Object outcome) {
        if (outcome instanceof Exception) {
            task.setException((Exception) outcome);
        } else {
            task.setResult(outcome);
        }
    }

    @Test
    public void currentAnswersOnceWithTheFirstLocation() throws Exception {
        dart.location = at("gps", 31.23, 121.47);
        Map<?, ?> location = (Map<?, ?>) answer(send("current", 7));
        // The first location answers the call with its coordinates and the caller's requestId 7,
        // and the update listener is gone right after.
        assertEquals(31.23, (Double) location.get("latitude"), 1e-9);
        assertEquals(7, location.get("requestId"));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void requestsEndWithTheirStatus() throws Exception {
        shadowOf(manager).setProviderEnabled("network", false);
        shadowOf(manager).setProviderEnabled("gps", false);
        assertEquals("unavailable", answer(send("current", 1)));
        shadowOf(manager).setProviderEnabled("gps", true);
        // Starting request 3 while 2 is open ends 2 as "cancelled", so the later cancel of 2 gets
        // a null reply; 3 has no reply until it is awaited, where it ends as "timeout".
        BlockingQueue<Object[]> first = send("current", 2);
        BlockingQueue<Object[]> second = send("current", 3);
        assertEquals("cancelled", answer(first));
        assertNull(answer(send("cancel", 2)));
        assertTrue(second.isEmpty());
        assertEquals("timeout", answer(second));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Cancelling the open request 4 ends it with "cancelled"; after the window loses focus,
        // the next request ends at once as "not_foreground".
        BlockingQueue<Object[]> third = send("current", 4);
        send("cancel", 4);
        assertEquals("cancelled", answer(third));
        dart.controller.windowFocusChanged(false);
        assertEquals("not_foreground", answer(send("current", 5)));
    }

    @Test
    @Config(shadows = RefusingLocationManager.class)
    public void refusedPermissionEndsTheRequest() throws Exception {
        assertEquals("permission_denied", answer(send("current", 1)));
    }

    @Test
    public void locationCallbacksAnswerThroughTasks() {
        List<Object> answers = new ArrayList<>();
        MethodResult settings = new MethodResult() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answers.add(errorCode);
            }

            @Override
            public void notImplemented() {}
        };
        // For kind 3, a settings result whose flags are (false, true) gives success(true), while a
        // failed task and a null result both give the "locationServicesDisabled" error code.
        for (Object outcome : new Object[] {new LocationSettingsResult(new LocationSettingsFlags(false, true)),
                new IllegalStateException(), null}) {
            TaskImpl check = new TaskImpl();
            check.addCompleteListener(Runnable::run, new NativeBridgeHandler(new CallbackDispatcher(settings, 3), 3));
            settle(check, outcome);
        }
        PositionCallback callback = new PositionCallback() {
            @Override
            public void onPosition(Location location) {
                answers.add(location.getLatitude());
            }

            @Override
            public void onError(LocationErrorCode errorCode) {
                answers.add(errorCode);
            }
        };
        LocationUpdater updater = new LocationUpdater(manager, "gps", new LocationRequest.Builder(1000).build(), callback);
        TaskImpl settingsOk = new TaskImpl();
        // Kind 4 starts the updater once the settings task succeeds; the simulated gps location at
        // latitude 1.5 reaches the callback only after the main looper runs.
        settingsOk.addSuccessListener(Runnable::run, new NativeBridgeHandler(updater, 4));
        settle(settingsOk, null);
        shadowOf(manager).simulateLocation(at("gps", 1.5, 2));
        shadowOf(Looper.getMainLooper()).idle();
        TaskImpl lastKnown = new TaskImpl();
        // Kind 5 passes a last-known location to onPosition and kind 6 turns a failure into
        // errorWhileAcquiringPosition; only the listener matching the outcome fires, so lastKnown
        // adds just 3.5.
        lastKnown.addSuccessListener(Runnable::run, new NativeBridgeHandler(callback, 5));
        lastKnown.addFailureListener(Runnable::run, new NativeBridgeHandler(callback, 6));
        settle(lastKnown, at("network", 3.5, 4));
        TaskImpl lost = new TaskImpl();
        lost.addFailureListener(Runnable::run, new NativeBridgeHandler(callback, 6));
        settle(lost, new IllegalStateException());
        assertEquals(List.of(true, "locationServicesDisabled", "locationServicesDisabled", 1.5, 3.5,
                LocationErrorCode.errorWhileAcquiringPosition), answers);
    }
}
