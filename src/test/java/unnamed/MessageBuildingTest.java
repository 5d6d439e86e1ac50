/*
 * Tests the message classes' dynamicMethod dispatch and their builders. ConfigMessage's default
 * instance answers each MessageOperation, and ConfigWrapper builds fresh immutable copies of it.
 * SessionConfigBuilder over the Probe default shows that build refuses an uninitialized message
 * while buildPartial does not. It also shows that clone shares one frozen instance until
 * ensureMutableInstance gives the copy a new mutable one with the same field values.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageBuildingTest {
    /** A message whose memo a test sets, with a nested message, built through SessionConfigBuilder. */
    static final class Probe extends BaseMessage {
        static final Probe DEFAULT = new Probe();
        static {
            registerDefaultInstance(Probe.class, DEFAULT);
        }
        /**
         * A memo of 1 lets build pass; the refusal test sets it to 0.
         */
        byte memo = 1;
        int count;
        Probe nested;

        @Override
        public Object dispatch(int method, BaseMessage message) {
            // Answers operation 1 with memo, 4 with a new Probe and 5 with a builder over DEFAULT;
            // any other code gets null.
            return method == 1 ? (Object) memo : method == 4 ? new Probe() : method == 5 ? new SessionConfigBuilder(DEFAULT) : null;
        }
    }

    @Test
    public void configMessageDispatchesAndBuilds() {
        BaseMessage config = (BaseMessage) new ConfigMessage().dynamicMethod(MessageOperation.GET_DEFAULT_INSTANCE);
        assertFalse(config.isMutable());
        assertEquals((byte) 1, config.dynamicMethod(MessageOperation.GET_MEMOIZED_IS_INITIALIZED));
        assertNull(config.dynamicMethod(MessageOperation.SET_MEMOIZED_IS_INITIALIZED));
        assertSame(config, ((CompactMessageInfo) config.dynamicMethod(MessageOperation.BUILD_MESSAGE_INFO)).defaultInstance());
        assertTrue(config.newMutableInstance() instanceof ConfigMessage);
        assertNull(config.dynamicMethod(MessageOperation.GET_PARSER));

        ConfigWrapper builder = (ConfigWrapper) config.dynamicMethod(MessageOperation.NEW_BUILDER);
        assertSame(config, builder.defaultInstance);
        BaseMessage built = builder.build();
        assertTrue(built instanceof ConfigMessage);
        assertFalse(built.isMutable());
        assertNotSame(config, built);
        // A freshly constructed ConfigMessage is refused, while the default instance is accepted.
        assertThrows(IllegalArgumentException.class, () -> new ConfigWrapper(new ConfigMessage()));
    }

    @Test
    public void uninitializedMessageIsRefusedByBuildOnly() {
        SessionConfigBuilder builder = new SessionConfigBuilder(Probe.DEFAULT);
        ((Probe) builder.instance).memo = 0;
        assertThrows(MessageNotInitializedException.class, builder::build);
        assertFalse(builder.buildPartial().isMutable());
    }

    @Test
    public void cloneSharesTheBuiltMessageUntilEnsureMutableInstanceMergesACopy() {
        SessionConfigBuilder builder = new SessionConfigBuilder(Probe.DEFAULT);
        BaseMessage mutable = builder.instance;
        // The instance is already mutable, so this leaves it in place.
        builder.ensureMutableInstance();
        assertSame(mutable, builder.instance);
        Probe probe = (Probe) builder.instance;
        probe.count = 5;
        probe.nested = new Probe();

        // Cloning freezes the shared instance and its nested message, so neither builder may
        // change it in place.
        MessageBuilder copy = (MessageBuilder) builder.clone();
        assertSame(probe, copy.instance);
        assertFalse(probe.isMutable());
        assertFalse(probe.nested.isMutable());

        // The copy now holds a new mutable message with the same count and the same nested
        // reference, while the original builder keeps the frozen one.
        copy.ensureMutableInstance();
        Probe merged = (Probe) copy.instance;
        assertNotSame(probe, merged);
        assertTrue(merged.isMutable());
        assertEquals(5, merged.count);
        assertSame(probe.nested, merged.nested);
        merged.count = 7;
        assertEquals(5, probe.count);
        assertSame(probe, builder.instance);
    }
}
