/*
 * A completable task that, on completion, unparks the thread waiting on it unless completion runs
 * on that same thread. It also holds a TaskLoop reference.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class WakeUpWaiter extends CompletableTask {
   public final Thread waiter;
   public final TaskLoop loop;

   public WakeUpWaiter(Allocator allocator, Thread waiter, TaskLoop loop) {
      super(allocator, true);
      this.waiter = waiter;
      this.loop = loop;
   }

   // Wakes the waiting thread unless completion runs on that thread itself.
   @Override
   public final void afterCompletion(Object state) {
      Thread current = Thread.currentThread();
      if (!Equality.areEqual(current, waiter)) {
         LockSupport.unpark(waiter);
      }
   }
}
