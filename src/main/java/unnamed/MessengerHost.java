package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * The engine's messenger: carries encoded messages between the app and
 * the Dart side, addressed by channel name.
 */
public interface MessengerHost {
    /** Sends a message to the Dart side; the reply, if asked for, is null when nothing answers there. */
    void send(String channel, ByteBuffer message, Reply reply);

    /**
     * Sets the handler of the Dart side's messages on a channel, or removes it when null. A null
     * task queue runs the handler on the platform thread.
     */
    void setMessageHandler(String channel, MessageHandler handler, Executor taskQueue);

    /** A queue that runs handlers one at a time off the platform thread. */
    Executor newTaskQueue();

    interface MessageHandler {
        void onMessage(ByteBuffer message, Reply reply);
    }

    interface Reply {
        void reply(ByteBuffer reply);
    }
}
