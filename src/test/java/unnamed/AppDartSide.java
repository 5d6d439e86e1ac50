package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.veldetia.zongying.MainActivity;

import host.AndroidKeyStoreProvider;
import host.HostOs;

import io.flutter.embedding.engine.FlutterEngine;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The host side of the tests and the start command: host stand-ins, MainActivity, and the Dart side's calls. */
final class AppDartSide {
    final ActivityController<MainActivity> controller;
    final FlutterEngine engine;
    /** Host side: the device's position, given to the app's location listeners while a reply is awaited. */
    Location location;

    AppDartSide() {
        AndroidKeyStoreProvider.install();
        HostOs.install();
        // The app is in the foreground, with window focus.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        engine = controller.get().getFlutterEngine();
    }

    /** Sends a call; its reply comes into the queue. */
    BlockingQueue<Object[]> send(String channel, String method, String jsonArguments) {
        Object arguments = ChannelCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(jsonArguments.getBytes(StandardCharsets.UTF_8)));
        BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        engine.sendFromDart(channel, ChannelCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)),
                reply -> replies.add(new Object[] {reply}));
        return replies;
    }

    /** The reply, [result], [code, message, details] or null when not implemented; the main looper runs meanwhile. */
    @SuppressWarnings("unchecked")
    List<Object> await(BlockingQueue<Object[]> replies) throws InterruptedException {
        for (int step = 0; step < 3000; step++) {
            Object[] reply = replies.poll(10, TimeUnit.MILLISECONDS);
            if (reply != null) return (List<Object>) ChannelCodec.INSTANCE.decodeMessage((ByteBuffer) reply[0]);
            if (location != null) shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(location);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no reply within 300 s");
    }

    List<Object> call(String channel, String method, String jsonArguments) throws InterruptedException {
        return await(send(channel, method, jsonArguments));
    }
}
