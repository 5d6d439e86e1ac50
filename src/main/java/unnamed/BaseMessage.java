package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A message. Its own dispatch answers each MessageOperation (method = ordinal + 1); a new instance
 * is mutable until it is built or registered as its class's default instance.
 */
public abstract class BaseMessage {
    private static final Map<Class<?>, BaseMessage> DEFAULT_INSTANCES = new ConcurrentHashMap<>();
    private boolean mutable = true;

    public static void registerDefaultInstance(Class<?> type, BaseMessage defaultInstance) {
        defaultInstance.markImmutable();
        DEFAULT_INSTANCES.put(type, defaultInstance);
    }

    /** Reads the message's memo; shouldMemoize has nothing to store back, the memo being the only record. */
    public static boolean isInitialized(BaseMessage message, boolean shouldMemoize) {
        return (Byte) message.dynamicMethod(MessageOperation.GET_MEMOIZED_IS_INITIALIZED) == 1;
    }

    public abstract Object dispatch(int method, BaseMessage message);

    public final Object dynamicMethod(MessageOperation operation) {
        return dispatch(operation.ordinal() + 1, null);
    }

    public final BaseMessage newMutableInstance() {
        return (BaseMessage) dynamicMethod(MessageOperation.NEW_MUTABLE_INSTANCE);
    }

    public final boolean isMutable() {
        return mutable;
    }

    public final void markImmutable() {
        mutable = false;
    }
}
