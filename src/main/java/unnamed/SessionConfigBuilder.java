package unnamed;

public final class SessionConfigBuilder extends CompactBuilder implements CompactMessageOrBuilder {
    public SessionConfigBuilder(CompactMessage message) {
        super(message);
    }
}
