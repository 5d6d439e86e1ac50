/*
 * Checks that starting MainActivity registers its four method channels, each of which answers a
 * call with a one-element success reply, and that an unknown channel gets the not-implemented
 * reply. After the activity is destroyed, each store still answers but with its own closed error
 * code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theStartRegistersItsChannels() throws Exception {
        AppDartSide dart = new AppDartSide();
        for (String call : new String[] {"zongying/offline_drafts capabilities", "zongying/scan_operation_journal capabilities",
                "zongying/terminal_wifi/v1 availability", "zongying/current_location cancel"}) {
            assertEquals(1, dart.call(call.split(" ")[0], call.split(" ")[1], "{}").size());
        }
        // An unregistered channel yields null, the not-implemented reply.
        assertNull(dart.call("zongying/unknown", "capabilities", "{}"));
    }

    @Test
    public void closedStoresRefuseEveryCall() throws Exception {
        AppDartSide dart = new AppDartSide();
        // Destroying the activity closes the stores.
        dart.controller.destroy();
        assertEquals("draft_operation_failed", dart.call("zongying/offline_drafts", "capabilities", "{}").get(0));
        assertEquals("journal_unavailable", dart.call("zongying/scan_operation_journal", "capabilities", "{}").get(0));
        assertEquals("PROVISIONING_CLOSED", dart.call("zongying/terminal_wifi/v1", "availability", "{}").get(0));
    }
}
