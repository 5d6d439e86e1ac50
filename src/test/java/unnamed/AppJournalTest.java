/*
 * Drives the scan operation journal channel through MainActivity. A journal is keyed by its owner
 * (origin, tenant, user), and write succeeds only when expected_revision equals the current
 * revision, returning the new revision. Reads of an empty journal give revision 0 and null data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJournalTest {
    /**
     * Each call names its journal by this owner triple.
     */
    static final String OWNER = "\"owner\":{\"origin\":\"https://ops.example\",\"tenant_id\":\"t1\",\"user_id\":\"u1\"}";
    static final String READ = "{" + OWNER + "}";
    AppDartSide dart;

    @Before
    public void start() {
        dart = new AppDartSide();
    }

    List<Object> journal(String method, String arguments) throws Exception {
        return dart.call("zongying/scan_operation_journal", method, arguments);
    }

    List<Object> write(long expected, String data) throws Exception {
        return journal("write", "{" + OWNER + ",\"expected_revision\":" + expected + ",\"data\":" + JSONObject.quote(data) + "}");
    }

    @Test
    public void theJournalIsWrittenAtTheExpectedRevisionAndReadBack() throws Exception {
        assertEquals(true, ((Map<?, ?>) journal("capabilities", "{}").get(0)).get("encrypted"));
        Map<?, ?> empty = (Map<?, ?>) journal("read", READ).get(0);
        assertEquals(0, empty.get("revision"));
        assertNull(empty.get("data"));
        // A write expecting 0 on an empty journal yields revision 1.
        assertEquals(1, ((Map<?, ?>) write(0, "{\"scan\":1}").get(0)).get("revision"));
        Map<?, ?> read = (Map<?, ?>) journal("read", READ).get(0);
        assertEquals(1, read.get("revision"));
        assertEquals("{\"scan\":1}", read.get("data"));
    }

    @Test
    public void staleRevisionsOversizedOrNonObjectDataAndBadOwnersAreRefused() throws Exception {
        write(0, "{}");
        // After the first write the revision is 1, so a second write still expecting 0 conflicts.
        assertEquals("journal_conflict", write(0, "{}").get(0));
        // The revision here is correct, but 30000 three-byte UTF-8 characters (about 90 KB) are
        // refused.
        assertEquals("journal_unavailable", write(1, "{\"x\":\"" + "界".repeat(30000) + "\"}").get(0));
        // Data that is a JSON array and a negative revision are refused as well.
        assertEquals("journal_unavailable", write(1, "[]").get(0));
        assertEquals("journal_unavailable", write(-1, "{}").get(0));
        // An origin with a path is refused, while another user simply has an empty journal at
        // revision 0.
        assertEquals("journal_unavailable", journal("read", "{\"owner\":{\"origin\":\"https://ops.example/x\",\"tenant_id\":\"t1\",\"user_id\":\"u1\"}}").get(0));
        assertEquals(0, ((Map<?, ?>) journal("read", "{" + OWNER.replace("u1", "u2") + "}").get(0)).get("revision"));
        // A null reply is the not-implemented reply, so delete is not handled.
        assertNull(journal("delete", READ));
    }
}
