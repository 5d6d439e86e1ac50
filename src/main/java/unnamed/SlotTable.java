/*
 * Pairs an object array with a slot array of the same length, both starting with all entries null.
 */
package unnamed;

public final class SlotTable {
   public final Object[] values;
   public final Slot[] slots;

   public SlotTable(final int size, final Allocator allocator) {
      this.values = new Object[size];
      this.slots = new Slot[size];
   }
}
