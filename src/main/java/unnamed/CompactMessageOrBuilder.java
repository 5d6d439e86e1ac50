package unnamed;

/** Marks a message and its builders; callers use no members of it. */
public interface CompactMessageOrBuilder {}
