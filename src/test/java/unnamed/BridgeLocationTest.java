package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
            throw new SecurityException("no location permission");
        }
    }

    static final class Reply implements MethodResult {
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add(errorCode);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    private final LocationManager manager = activity.getSystemService(LocationManager.class);
    private final NativeBridgeHandler channel = new NativeBridgeHandler(new CurrentLocationRequest(activity), 21);

    private Reply call(String method, int requestId) {
        Reply reply = new Reply();
        channel.onMethodCall(new MethodInvocation(method, Map.of("requestId", requestId)), reply);
        return reply;
    }

    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void settle(TaskImpl task, Object outcome) {
        if (outcome instanceof Exception) {
            task.setException((Exception) outcome);
        } else {
            task.setResult(outcome);
        }
    }

    private void providers(boolean network, boolean gps) {
        shadowOf(manager).setProviderEnabled("network", network);
        shadowOf(manager).setProviderEnabled("gps", gps);
    }

    @Test
    public void currentAnswersOnceWithTheFirstLocation() throws Exception {
        AppDartSide dart = new AppDartSide();
        dart.location = at("gps", 31.23, 121.47);
        Map<?, ?> location = (Map<?, ?>) dart.call("zongying/current_location", "current", "{\"requestId\": 7}").get(0);
        assertEquals(31.23, (Double) location.get("latitude"), 1e-9);
        assertEquals(7, location.get("requestId"));
        assertTrue(shadowOf(dart.controller.get().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void requestsEndWithTheirStatus() {
        providers(false, false);
        assertEquals(List.of("unavailable"), call("current", 1).answers);
        providers(true, true);
        Reply first = call("current", 2);
        Reply second = call("current", 3);
        assertEquals(List.of("cancelled"), first.answers);
        assertEquals(Collections.singletonList(null), call("cancel", 2).answers);
        assertTrue(second.answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(List.of("timeout"), second.answers);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Reply third = call("current", 4);
        call("cancel", 4);
        assertEquals(List.of("cancelled"), third.answers);
    }

    @Test
    public void currentNeedsWindowFocus() {
        Reply reply = new Reply();
        new NativeBridgeHandler(new CurrentLocationRequest(Robolectric.buildActivity(Activity.class).setup().get()), 21)
                .onMethodCall(new MethodInvocation("current", Map.of("requestId", 1)), reply);
        assertEquals(List.of("not_foreground"), reply.answers);
    }

    @Test
    @Config(shadows = RefusingLocationManager.class)
    public void refusedPermissionEndsTheRequest() {
        providers(true, false);
        assertEquals(List.of("permission_denied"), call("current", 1).answers);
    }

    @Test
    public void locationCallbacksAnswerThroughTasks() {
        Reply settings = new Reply();
        for (Object outcome : new Object[] {new LocationSettingsResult(new LocationSettingsFlags(false, true)),
                new IllegalStateException(), null}) {
            TaskImpl check = new TaskImpl();
            check.addCompleteListener(Runnable::run, new NativeBridgeHandler(new CallbackDispatcher(settings, 3), 3));
            settle(check, outcome);
        }
        assertEquals(List.of(true, "locationServicesDisabled", "locationServicesDisabled"), settings.answers);

        List<Object> positions = new ArrayList<>();
        PositionCallback callback = new PositionCallback() {
            @Override
            public void onPosition(Location location) {
                positions.add(location.getLatitude());
            }

            @Override
            public void onError(LocationErrorCode errorCode) {
                positions.add(errorCode);
            }
        };
        providers(false, true);
        LocationUpdater updater = new LocationUpdater(manager, "gps", new LocationRequest.Builder(1000).build(), callback);
        TaskImpl settingsOk = new TaskImpl();
        settingsOk.addSuccessListener(Runnable::run, new NativeBridgeHandler(updater, 4));
        settle(settingsOk, null);
        shadowOf(manager).simulateLocation(at("gps", 1.5, 2));
        shadowOf(Looper.getMainLooper()).idle();
        TaskImpl lastKnown = new TaskImpl();
        lastKnown.addSuccessListener(Runnable::run, new NativeBridgeHandler(callback, 5));
        lastKnown.addFailureListener(Runnable::run, new NativeBridgeHandler(callback, 6));
        settle(lastKnown, at("network", 3.5, 4));
        TaskImpl lost = new TaskImpl();
        lost.addFailureListener(Runnable::run, new NativeBridgeHandler(callback, 6));
        settle(lost, new IllegalStateException());
        assertEquals(List.of(1.5, 3.5, LocationErrorCode.errorWhileAcquiringPosition), positions);
    }
}
