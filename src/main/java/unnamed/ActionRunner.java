/*
 * Dispatches a session event according to kind. Kind 0 reopens a StreamController's session, kind
 * 1 rebuilds an OutputController, and any other kind passes the event on to every listener of a
 * ListenerGroup. Each branch casts the target without checking, so the target must match the kind.
 * Both controller branches do nothing when the controller has no host.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class ActionRunner implements SessionEventListener {
   public final int kind;
   public final Object target;

   public ActionRunner(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onEvent(SessionHandle context, SessionEvent params) {
      switch (this.kind) {
         case 0:
            StreamController controller = (StreamController) this.target;
            if (controller.getHost() != null) {
               ImageNameParserKt.checkThread();
               // The guard stays suspended from before resetState until after notifyUpdated. flush
               // runs only once the flag is cleared again, and checkThread runs before each change
               // to the flag.
               controller.guard.suspended = true;
               controller.resetState(true);

               String id = controller.getHostId();
               ControllerConfig config = (ControllerConfig) controller.config;
               SessionSpec spec = controller.spec;
               spec.getClass();
               // The new session is stored on the controller before open is called. The opened
               // value becomes the only element of the list given to applySessions.
               Object first = (controller.session = controller.createSession(id,
                     config,
                     spec)).open();

               ArrayList sessions = new ArrayList(1);
               Objects.requireNonNull(first);
               sessions.add(first);

               controller.applySessions(Collections.unmodifiableList(sessions));
               controller.notifyUpdated();

               ImageNameParserKt.checkThread();
               controller.guard.suspended = false;
               controller.guard.flush();
            }

            return;
         case 1:
            OutputController outputController = (OutputController) this.target;
            if (outputController.getHost() != null) {
               outputController.rebuild((OutputSetup) outputController.config, outputController.spec);
               outputController.notifyUpdated();
            }

            return;
         default:
            ArrayList listeners = ((ListenerGroup) this.target).listeners;
            int size = listeners.size();
            // The size is read once, so listeners added during dispatch are not reached in this
            // pass.
            int i = 0;
            while (i < size) {
               Object listener = listeners.get(i);
               i++;
               ((SessionEventListener) listener).onEvent(context, params);
            }
      }
   }
}
