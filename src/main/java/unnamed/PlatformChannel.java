package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * A named method channel on the messenger: decodes the Dart
 * side's calls for its handler, encodes the handler's reply, and sends the app's own calls.
 */
public final class PlatformChannel {
    public final MessengerHost messenger;
    public final String name;
    public final ChannelCodec codec;
    public final Executor taskQueue;

    public PlatformChannel(MessengerHost messenger, String name) {
        this(messenger, name, ChannelCodec.INSTANCE, null, 0);
    }

    /** The last argument is the generated constructor's defaults mask; with every part given it changes nothing. */
    public PlatformChannel(MessengerHost messenger, String name, ChannelCodec codec, Executor taskQueue, int defaultsMask) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    /** Sets the handler of this channel's calls, or removes it when null. */
    public void setHandler(final MethodHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new MessengerHost.MessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final MessengerHost.Reply reply) {
                MethodInvocation call = codec.decodeMethodCall(message);
                try {
                    handler.onMethodCall(call, new MethodResult() {
                        @Override
                        public void success(Object result) {
                            reply.reply(codec.encodeSuccessEnvelope(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), Log.getStackTraceString(e)));
                }
            }
        }, taskQueue);
    }

    /** Calls a method on the Dart side; its reply is not awaited. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, codec.encodeMethodCall(new MethodInvocation(method, arguments)), null);
    }
}
