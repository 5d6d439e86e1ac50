package unnamed;

/** An output configured on a stream of a layout. */
public final class StreamOutput {
}
