package unnamed;

/** The context a task or a slot table is made in. */
public interface Allocator {
}
