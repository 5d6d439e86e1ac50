/*
 * A MessageBuilder that adds nothing beyond passing its default message to the base constructor.
 */
package unnamed;

public final class SessionConfigBuilder extends MessageBuilder implements CompactMessageOrBuilder {
    public SessionConfigBuilder(BaseMessage message) {
        super(message);
    }
}
