/*
 * Robolectric tests of terminal Wi-Fi provisioning over the "zongying/terminal_wifi/v1" channel.
 * Each call is encoded with ChannelCodec and sent through the activity's FlutterEngine. settle
 * then runs the provisioner's executor and the main looper until the reply is set, and later
 * advances the clock first. The tests follow a session's path: availability, a ten-second
 * discovery, connecting with the pairing secret, then scan, stage, status, commit and cancel
 * commands, and disconnect. They also cover the error code for each refusal, failures pushed to
 * Dart and the fifteen-second command timeout.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.WindowManager;

import com.veldetia.zongying.MainActivity;

import device.Terminal;

import io.flutter.embedding.engine.FlutterEngine;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Terminal Wi-Fi provisioning as the Dart side calls it, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningChannelTest {
    private static final String ADDRESS = ProvisioningHost.ADDRESS;
    /**
     * A JSON prefix that ends inside the pairingSecret string, so each test appends the secret and
     * the closing quote and brace.
     */
    private static final String CONNECT = "{\"address\":\"" + ADDRESS + "\",\"deviceId\":\"terminal-7\",\"pairingSecret\":\"";
    private static final String[] NEARBY = ProvisioningHost.NEARBY;
    private Application application;
    private Terminal terminal;
    private MainActivity activity;
    private FlutterEngine engine;
    private BleProvisioner provisioner;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        terminal = ProvisioningHost.terminalInRange(application, "terminal-7", "ABCDEFGH2345");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        provisioner = activity.provisioner;
    }

    /** Sends a call; the reply ([result] or [code, message, details]) is set once the app answers. */
    private AtomicReference<List<?>> send(String method, String json) {
        AtomicReference<List<?>> reply = new AtomicReference<>();
        // The JSON text is decoded with the channel codec into call arguments, then sent as a
        // method call whose reply callback stores the decoded list.
        Object arguments = ChannelCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)));
        engine.sendFromDart("zongying/terminal_wifi/v1", ChannelCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)),
                message -> reply.set((List<?>) ChannelCodec.INSTANCE.decodeMessage(message)));
        // Settling before returning means replies that need no timer are already set.
        settle();
        return reply;
    }

    /** Runs the provisioner's executor and the UI thread until neither has work left. */
    private void settle() {
        try {
            // Each of the 100 rounds waits for an empty executor task and then drains the main
            // looper, so work handed back and forth between them can finish; a checked failure
            // becomes an AssertionError.
            for (int i = 0; i < 100; i++) {
                provisioner.executor.submit(() -> {}).get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void later(int seconds) {
        // Advancing the main looper clock runs delayed work due in that time, and settle then
        // finishes what it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private Map<?, ?> call(String method, String json) {
        List<?> reply = send(method, json).get();
        // Success replies have one element, while errors carry code, message and details.
        assertEquals("a result", 1, reply.size());
        return (Map<?, ?>) reply.get(0);
    }

    private String error(String method, String json) {
        return (String) send(method, json).get().get(0);
    }

    private List<?> discover() {
        AtomicReference<List<?>> reply = send("discover", "{}");
        later(10);
        // Discovery answers only after ten seconds, so the helper advances the clock before
        // reading the items.
        return (List<?>) ((Map<?, ?>) reply.get().get(0)).get("items");
    }

    private Map<?, ?> connect() {
        // Connect is refused until a discovery has run, so the helper discovers first.
        discover();
        return call("connect", CONNECT + "ABCDEFGH2345\"}");
    }

    private boolean secureWindow() {
        // True when FLAG_SECURE is set on the activity's window.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** The reasons the app told the Dart side of, in order. */
    private List<Object> failures() {
        // Decodes every method call the app sent to Dart and keeps the reason argument of each
        // "failure" call.
        return Arrays.asList(engine.sentToDart.stream().map(sent -> ChannelCodec.INSTANCE.decodeMethodCall(sent.getValue()))
                .filter(call -> call.method.equals("failure")).map(call -> call.argument("reason")).toArray());
    }

    @Test
    public void availabilityReportsSupportAndSecuresTheScreen() {
        Map<?, ?> availability = call("availability", "{}");
        assertEquals(2, availability.get("pluginVersion"));
        assertEquals(26, availability.get("minimumAndroidApi"));
        assertEquals(false, availability.get("requiresLegacyLocationPermission"));
        assertEquals(true, availability.get("supported"));
        // Asking for availability also sets FLAG_SECURE on the window.
        assertTrue(secureWindow());
    }

    @Test
    public void discoverListsTheTerminalAfterTenSeconds() {
        AtomicReference<List<?>> reply = send("discover", "{}");
        // There is no reply at nine seconds; at ten, the single terminal is listed with its
        // address and a signal of -55.
        later(9);
        assertNull(reply.get());
        later(1);
        assertEquals(List.of(Map.of("address", ADDRESS, "rssi", -55)), ((Map<?, ?>) reply.get().get(0)).get("items"));
    }

    @Test
    public void connectPairsAndAnswersTheTerminalsHello() {
        Map<?, ?> hello = connect();
        assertEquals(2, hello.get("protocol"));
        assertEquals(true, hello.get("accepted"));
        assertEquals(0, hello.get("transaction"));
        assertEquals(0, hello.get("state"));
        assertEquals(List.of(), hello.get("networks"));
        // The hello reply carries a 24-character session id and does not expose the internal
        // _nonce field.
        assertEquals(24, ((String) hello.get("sessionId")).length());
        assertNull(hello.get("_nonce"));
    }

    @Test
    public void commandsScanStageAndCommitOnTheTerminal() {
        connect();
        List<?> networks = (List<?>) call("command", "{\"op\":\"scan\"}").get("networks");
        assertEquals(3, networks.size());
        assertEquals("Shop-Floor", ((Map<?, ?>) networks.get(0)).get("ssid"));
        // Staging is accepted with state 3 and transaction 1, and status then still reports 3.
        Map<?, ?> staged = call("command", "{\"op\":\"stage\",\"ssid\":\"Shop-Floor\",\"password\":\"correct horse\"}");
        assertEquals(List.of(true, 3, 1), List.of(staged.get("accepted"), staged.get("state"), staged.get("transaction")));
        assertEquals(Map.of("ssid", "Shop-Floor", "ssidBytes", "U2hvcC1GbG9vcg==", "rssi", -48), ((List<?>) staged.get("networks")).get(0));
        assertEquals(3, call("command", "{\"op\":\"status\"}").get("state"));
        Map<?, ?> committed = call("command", "{\"op\":\"commit\"}");
        // Commit moves to state 5 with platform state 2 and a receipt for transaction 1 of the
        // same session; a cancel after commit is not accepted.
        assertEquals(List.of(true, 5, 2), List.of(committed.get("accepted"), committed.get("state"), committed.get("platformState")));
        assertEquals(List.of(7, 5, 1), List.of(committed.get("receiptState"), committed.get("receiptKind"), committed.get("receiptTransaction")));
        assertEquals(committed.get("sessionId"), committed.get("receiptSession"));
        assertEquals(false, call("command", "{\"op\":\"cancel\"}").get("accepted"));
    }

    @Test
    public void disconnectEndsTheSession() {
        call("availability", "{}");
        connect();
        // Disconnect replies with a null result, drops the connection, clears FLAG_SECURE and
        // leaves later commands not ready.
        assertEquals(Arrays.asList((Object) null), send("disconnect", "{}").get());
        assertNull(provisioner.gatt);
        assertTrue(!secureWindow());
        assertEquals("PROVISIONING_NOT_READY", error("command", "{\"op\":\"status\"}"));
    }

    @Test
    public void discoveryRefusals() {
        send("discover", "{}");
        // A second discovery while one runs is answered as busy, and with the adapter off
        // discovery is refused.
        assertEquals("PROVISIONING_BUSY", error("discover", "{}"));
        later(10);
        shadowOf(application.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        assertEquals("BLUETOOTH_OFF", error("discover", "{}"));
    }

    @Test
    public void discoveryWaitsOnTheNearbyPermissions() {
        shadowOf(application).denyPermissions(NEARBY);
        AtomicReference<List<?>> resumed = send("discover", "{}");
        // With nearby permissions denied, discovery requests them and waits. A granted result
        // resumes it, and a denied result answers NEARBY_PERMISSION_REQUIRED.
        assertArrayEquals(NEARBY, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("PROVISIONING_BUSY", error("discover", "{}"));
        shadowOf(application).grantPermissions(NEARBY);
        activity.onRequestPermissionsResult(7141, NEARBY, new int[] {0, 0});
        later(10);
        assertEquals(1, ((List<?>) ((Map<?, ?>) resumed.get().get(0)).get("items")).size());
        shadowOf(application).denyPermissions(NEARBY);
        AtomicReference<List<?>> refused = send("discover", "{}");
        activity.onRequestPermissionsResult(7141, NEARBY, new int[] {-1, -1});
        settle();
        assertEquals("NEARBY_PERMISSION_REQUIRED", refused.get().get(0));
    }

    @Test
    public void pairingRefusals() {
        // Before discovery, connect is refused as invalid input, as is a lower-case secret. A
        // secret with a wrong last character fails the secure reply check, is reported to Dart as
        // a failure and drops the connection.
        assertEquals("PAIRING_INPUT_INVALID", error("connect", CONNECT + "ABCDEFGH2345\"}"));
        discover();
        assertEquals("PAIRING_INPUT_INVALID", error("connect", CONNECT + "abcdefgh2345\"}"));
        assertEquals("SECURE_REPLY_REJECTED", error("connect", CONNECT + "ABCDEFGH2346\"}"));
        assertEquals(List.of("SECURE_REPLY_REJECTED"), failures());
        assertNull(provisioner.gatt);
    }

    @Test
    public void commandRefusals() {
        assertEquals("PROVISIONING_NOT_READY", error("command", "{\"op\":\"scan\"}"));
        connect();
        assertEquals("COMMAND_UNSUPPORTED", error("command", "{\"op\":\"hello\"}"));
        // A refused stage leaves the command sequence at 0 and the session still usable.
        assertEquals("COMMAND_INPUT_INVALID", error("command", "{\"op\":\"stage\",\"ssid\":\"Shop-Floor\",\"password\":\"short\"}"));
        assertEquals(0, provisioner.sequence);
        assertEquals(3, ((List<?>) call("command", "{\"op\":\"scan\"}").get("networks")).size());
    }

    @Test
    public void aReplyThatFailsItsChecksEndsTheSession() {
        connect();
        // Forty zero bytes on the characteristic fail the reply checks, which reports a failure
        // and ends the session.
        provisioner.gattCallback.onCharacteristicChanged(provisioner.gatt, provisioner.writeCharacteristic, new byte[40]);
        settle();
        assertEquals(List.of("SECURE_REPLY_REJECTED"), failures());
        assertEquals("PROVISIONING_NOT_READY", error("command", "{\"op\":\"status\"}"));
    }

    @Test
    public void anUnansweredCommandTimesOutAfterFifteenSeconds() {
        connect();
        // With the terminal out of range, the command gets no reply for 14 seconds, times out at
        // 15 and drops the connection.
        terminal.inRange = false;
        AtomicReference<List<?>> reply = send("command", "{\"op\":\"status\"}");
        later(14);
        assertNull(reply.get());
        later(1);
        assertEquals("PROVISIONING_TIMEOUT", reply.get().get(0));
        assertNull(provisioner.gatt);
    }
}
