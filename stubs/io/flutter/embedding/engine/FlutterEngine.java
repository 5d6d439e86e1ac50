// Stand-in for Flutter's engine (a host program): no Dart VM. It keeps each channel's message
// handler and carries the Dart side's messages to it, and the replies back; the messages the app
// sends to the Dart side are recorded, and answered with null, as for a channel the Dart side
// does not listen on.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.MessengerHost;

public class FlutterEngine implements MessengerHost {
    private final Map<String, Map.Entry<MessageHandler, Executor>> handlers = new ConcurrentHashMap<>();
    /** The app's messages to the Dart side, by channel, in order. */
    public final List<Map.Entry<String, ByteBuffer>> sentToDart = new CopyOnWriteArrayList<>();

    @Override
    public void send(String channel, ByteBuffer message, Reply reply) {
        sentToDart.add(new AbstractMap.SimpleEntry<>(channel, message));
        if (reply != null) reply.reply(null);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler, Executor taskQueue) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, new AbstractMap.SimpleEntry<>(handler, taskQueue));
    }

    @Override
    public Executor newTaskQueue() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "flutter-task-queue");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * The Dart side sends a message on a channel: its handler runs on its task queue, or on the
     * calling (platform) thread without one. A channel without a handler answers null.
     */
    public void sendFromDart(String channel, ByteBuffer message, Reply reply) {
        Map.Entry<MessageHandler, Executor> registration = handlers.get(channel);
        if (registration == null) {
            reply.reply(null);
        } else if (registration.getValue() == null) {
            registration.getKey().onMessage(message, reply);
        } else {
            registration.getValue().execute(() -> registration.getKey().onMessage(message, reply));
        }
    }
}
