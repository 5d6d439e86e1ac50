package unnamed;

/** One slot of a SlotTable. */
public final class Slot {
}
