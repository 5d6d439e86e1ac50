package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The start command: runs MainActivity under Robolectric and sends each input line `<channel>
 * <method> <JSON arguments>` as the Dart side's call; prints each reply and the app's calls to the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {
    public static void main(String[] args) {
        // `<deviceId> <pairingSecret>` on the command line put the BLE terminal in range (the test runs in
        // Robolectric's sandbox, so they go through a system property).
        System.setProperty("zongying.terminal", String.join(" ", args));
        Result result = new JUnitCore().run(Request.method(AppConsole.class, "run"));
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static String json(Object value) {
        return StandardCharsets.UTF_8.decode(ChannelCodec.INSTANCE.encodeMessage(value)).toString();
    }

    /**
     * Host lines set up the device: `host location <latitude> <longitude>` turns GPS on at that position;
     * `host location off` turns the network and GPS providers off.
     */
    static void host(AppDartSide dart, String[] values) {
        ShadowLocationManager locations = shadowOf(dart.controller.get().getSystemService(LocationManager.class));
        boolean on = values.length == 2;
        locations.setProviderEnabled("network", false);
        locations.setProviderEnabled("gps", on);
        dart.location = on ? new Location("gps") : null;
        if (on) {
            dart.location.setLatitude(Double.parseDouble(values[0]));
            dart.location.setLongitude(Double.parseDouble(values[1]));
        }
        System.out.println("host location " + (on ? dart.location.getLatitude() + " " + dart.location.getLongitude() : "off"));
    }

    @Test
    public void run() throws Exception {
        // Only main plays the Dart side: a test run that picks this class up has no input of its own to read.
        if (System.getProperty("zongying.terminal") == null) return;
        AppDartSide dart = new AppDartSide();
        System.out.println("started " + dart.controller.get().getClass().getName());
        String[] terminal = System.getProperty("zongying.terminal", "").split(" ");
        if (terminal.length == 2) {
            ProvisioningHost.terminalInRange(dart.controller.get().getApplication(), terminal[0], terminal[1]);
            System.out.println("host terminal " + terminal[0] + " in range at " + ProvisioningHost.ADDRESS);
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) continue;
            if (parts[0].equals("host") && parts.length == 3) {
                host(dart, parts[2].split("\\s+"));
                continue;
            }
            try {
                List<Object> reply = dart.call(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "null");
                System.out.println(reply == null ? "notImplemented" : reply.size() == 1 ? "success " + json(reply.get(0)) : "error " + json(reply));
            } catch (IllegalArgumentException | AssertionError e) {
                System.out.println(e.getMessage());
            }
            for (Map.Entry<String, ByteBuffer> sent : dart.engine.sentToDart) {
                System.out.println("to Dart " + sent.getKey() + " " + StandardCharsets.UTF_8.decode(sent.getValue().duplicate()));
            }
            dart.engine.sentToDart.clear();
        }
    }
}
