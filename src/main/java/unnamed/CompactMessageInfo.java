package unnamed;

/** A message's field info, as its dispatch gives it for BUILD_MESSAGE_INFO. */
public record CompactMessageInfo(BaseMessage defaultInstance, String info, Object[] objects) {}
