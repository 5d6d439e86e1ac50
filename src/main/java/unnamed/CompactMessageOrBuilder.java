package unnamed;

/** Marks a message and its builders. */
public interface CompactMessageOrBuilder {}
