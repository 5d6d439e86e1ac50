/*
 * Drives the offline drafts channel through a full MainActivity under Robolectric via AppDartSide.
 * Each test starts a fresh activity and reads the vault binding id, which becomes the last element
 * of the scope array after origin, tenant and user. Helpers build a route_result body, wrap it as
 * call arguments with its scope, version and object key, and build prepared submissions and their
 * receipts. code reduces any reply to "ok" or its error code. The tests cover the record
 * lifecycle, submission prepare and resolve, shape and scope refusals, held objects, and the
 * storage quota.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDraftsTest {
    static final String ORIGIN = "https://ops.example";
    static final String OPERATION = "op-0123456789abcdef";
    static final String PAYLOAD = "{\"target_id\":\"r1\"}";
    static final String PNG = "iVBORw0KGgoAAA==";
    static final String UNSAVED = "draft_save_unconfirmed";
    static final String FAILED = "draft_operation_failed";
    AppDartSide dart;
    String bindingId;
    String scope;

    @Before
    public void start() throws Exception {
        dart = new AppDartSide();
        // Every later scope carries this binding, so the calls target the vault the activity just
        // opened.
        bindingId = (String) ((Map<?, ?>) drafts("vaultBinding", "{}").get(0)).get("binding_id");
        scope = scopeOf(ORIGIN, bindingId);
    }

    static String scopeOf(String origin, String bindingId) {
        // The order is origin, tenant, user, binding, and the scope test shows that a change to
        // the origin or the binding is refused.
        return new JSONArray().put(origin).put("t1").put("u1").put(bindingId).toString();
    }

    List<Object> drafts(String method, String arguments) throws Exception {
        return dart.call("zongying/offline_drafts", method, arguments);
    }

    static String code(List<Object> reply) {
        // A success reply is a one-element list, and an error reply is [code, message, details],
        // so the first element is the code.
        return reply.size() == 1 ? "ok" : (String) reply.get(0);
    }

    String save(String method, JSONObject body) throws Exception {
        return code(drafts(method, args(body).toString()));
    }

    /**
     * A schema-2 body for object r1 at the given version, with one photo labelled image/png that
     * the store accepts.
     */
    JSONObject record(String version, String state) throws Exception {
        return new JSONObject().put("schemaVersion", 2).put("scopeBinding", scope).put("kind", "route_result")
                .put("objectId", "r1").put("objectVersion", version).put("fields", new JSONObject().put("code", "done"))
                .put("submissionState", state).put("evidenceIds", new JSONArray())
                .put("photos", new JSONArray().put(new JSONObject().put("id", "p1").put("mimeType", "image/png").put("base64", PNG)));
    }

    JSONObject args(JSONObject body) throws Exception {
        // version and object are copied from the body so that they agree with it. Overriding
        // object with another id (see the shape test) is refused.
        return new JSONObject().put("scope", scope).put("version", body.getString("objectVersion")).put("body", body.toString())
                .put("object", new JSONArray().put(body.getString("kind")).put(body.getString("objectId")).toString());
    }

    JSONObject prepared(String version) throws Exception {
        // The intent binds the operation id, expected_version 3 and the digest of PAYLOAD. The
        // receipts below must repeat each of these.
        JSONObject intent = new JSONObject().put("action", "route_result").put("target_id", "r1").put("origin", ORIGIN)
                .put("tenant_id", "t1").put("actor_user_id", "u1").put("operation_id", OPERATION).put("expected_version", 3)
                .put("scope_schema", "tenant.draft.route_result.v1").put("canonical_payload", PAYLOAD)
                .put("rules_digest", OfflineDraftStore.digestName(PAYLOAD));
        // requestId must equal the intent's operation_id, and a different one is refused in the
        // submission test.
        return record(version, "resultUnknown").put("requestId", OPERATION).put("submitIntent", intent)
                .put("submitTarget", new JSONObject().put("action", "route_result").put("target_id", "r1"));
    }

    /** Resolves version 3 with the receipt as the Dart side sends it. */
    String resolve(String receipt, String state) throws Exception {
        // Decoding with the channel codec gives exactly the map the store will see as the receipt,
        // so terminalReceipt in the body matches it.
        Map<?, ?> sent = (Map<?, ?>) ChannelCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(receipt.getBytes(StandardCharsets.UTF_8)));
        JSONObject body = prepared("3").put("submissionState", state).put("terminalReceipt", new JSONObject(sent));
        String text = args(body).toString();
        // The closing brace of the args object is cut off and the raw receipt is appended, so
        // receipt arrives as a JSON map rather than as a quoted string.
        return code(drafts("resolveSubmission", text.substring(0, text.length() - 1) + ",\"receipt\":" + receipt + "}"));
    }

    /**
     * Built as text so that response can be any raw JSON, including the literal null used for an
     * aborted receipt.
     */
    static String receipt(String outcome, boolean authorizesWrite, String response) throws Exception {
        return "{\"receipt_schema\":\"tenant.draft.receipt.v1\",\"action\":\"route_result\",\"target_id\":\"r1\","
                + "\"operation_id\":\"" + OPERATION + "\",\"actor_user_id\":\"u1\",\"tenant_id\":\"t1\",\"rules_digest\":\""
                + OfflineDraftStore.digestName(PAYLOAD) + "\",\"authorizes_write\":" + authorizesWrite
                + ",\"expected_version\":3,\"outcome\":\"" + outcome + "\",\"response\":" + response + "}";
    }

    /**
     * A committed response echoing expected_version 3 and the registered PAYLOAD.
     */
    static final String COMMITTED = "{\"expected_version\":3,\"downstream_complete\":false,\"photos_uploaded\":false,"
            + "\"registration\":" + PAYLOAD + "}";

    @Test
    public void offlineDraftsAreSavedListedReadAndRemoved() throws Exception {
        assertEquals(100, ((Map<?, ?>) drafts("capabilities", "{}").get(0)).get("max_records"));
        assertEquals(bindingId, ((Map<?, ?>) drafts("vaultBinding", "{}").get(0)).get("binding_id"));
        JSONObject body = record("3", "localOnly");
        Map<?, ?> saved = (Map<?, ?>) drafts("save", args(body).toString()).get(0);
        // body_sha256 is the digest of the exact body text sent, so any reformatting of the body
        // would change it.
        assertEquals(OfflineDraftStore.digestName(body.toString()), saved.get("body_sha256"));
        // list returns one summary string per record, with photoCount in place of the photo data.
        JSONObject summary = new JSONObject((String) ((List<?>) drafts("list", "{\"scope\":" + JSONObject.quote(scope) + "}").get(0)).get(0));
        assertEquals(1, summary.getInt("photoCount"));
        assertTrue(!summary.has("photos"));
        assertEquals(body.toString(), drafts("read", args(body).toString()).get(0));
        assertEquals(false, drafts("hasUnresolved", args(body).toString()).get(0));
        assertEquals(FAILED, code(drafts("readLegacy", "{}")));
        // remove refuses unless confirmed is true.
        assertEquals(FAILED, code(drafts("remove", args(body).toString())));
        assertEquals(1, drafts("remove", args(body).put("confirmed", true).toString()).size());
        assertNull(drafts("read", args(body).toString()).get(0));
        // After the removal the storage directory still holds one entry.
        assertEquals(1, new File(dart.controller.get().getNoBackupFilesDir(), "offline-drafts-v2").list().length);
    }

    @Test
    public void aSubmissionIsPreparedHeldAndResolvedByItsReceipt() throws Exception {
        assertEquals("ok", save("save", record("3", "localOnly")));
        // Preparing moves the record to resultUnknown, which counts as unresolved until a receipt
        // resolves it.
        assertEquals("ok", save("prepareSubmission", prepared("3")));
        assertEquals(true, drafts("hasUnresolved", args(prepared("3")).toString()).get(0));
        // A committed outcome with authorizes_write false and the committed response resolves the
        // record to resultCommitted.
        assertEquals("ok", resolve(receipt("committed", false, COMMITTED), "resultCommitted"));
        assertEquals(false, drafts("hasUnresolved", args(prepared("3")).toString()).get(0));
        assertEquals("resultCommitted", new JSONObject((String) drafts("read", args(prepared("3")).toString()).get(0)).get("submissionState"));
    }

    @Test
    public void recordsOfTheWrongShapeOrPhotoSignatureAreRefused() throws Exception {
        JSONObject jpegLabel = record("3", "localOnly");
        jpegLabel.getJSONArray("photos").getJSONObject(0).put("mimeType", "image/jpeg");
        // The same photo data is refused once it is labelled image/jpeg.
        assertEquals(UNSAVED, save("save", jpegLabel));
        // Fields with an unexpected key and a kind other than route_result are both refused.
        assertEquals(UNSAVED, save("save", record("3", "localOnly").put("fields", new JSONObject().put("x", "y"))));
        assertEquals(UNSAVED, save("save", record("3", "localOnly").put("kind", "work_followup")));
        JSONObject otherObject = args(record("3", "localOnly")).put("object", "[\"route_result\",\"r2\"]");
        assertEquals(UNSAVED, code(drafts("save", otherObject.toString())));
    }

    @Test
    public void scopesOfAnotherVaultOrOriginAreRefused() throws Exception {
        // Three other scopes are each refused: one with a different binding id, one whose origin
        // adds a trailing slash, and one whose origin uses http.
        for (String other : new String[] {scopeOf(ORIGIN, "00000000-0000-0000-0000-000000000000"),
                scopeOf(ORIGIN + "/", bindingId), scopeOf("http://ops.example", bindingId)}) {
            assertEquals(FAILED, code(drafts("list", "{\"scope\":" + JSONObject.quote(other) + "}")));
        }
        assertEquals(FAILED, code(drafts("list", "{}")));
        // Missing scope and null arguments both fail rather than falling back to a default.
        assertEquals(FAILED, code(drafts("capabilities", "null")));
    }

    @Test
    public void submissionsNeedAMatchingIntentAndReceipt() throws Exception {
        // A body that carries a submit intent cannot be saved in the localOnly state.
        assertEquals(UNSAVED, save("save", prepared("3").put("submissionState", "localOnly")));
        JSONObject wrongDigest = prepared("3");
        wrongDigest.getJSONObject("submitIntent").put("rules_digest", OfflineDraftStore.digestName("{}"));
        assertEquals(UNSAVED, save("prepareSubmission", wrongDigest));
        assertEquals(UNSAVED, save("prepareSubmission", prepared("3").put("requestId", "op-other-0123456789")));
        // Resolving before anything is prepared is refused.
        assertEquals(UNSAVED, resolve(receipt("committed", false, COMMITTED), "resultCommitted"));
        assertEquals("ok", save("prepareSubmission", prepared("3")));
        // After preparing, three receipts are refused: one with authorizes_write true, a committed
        // receipt paired with resultAborted, and an aborted receipt that still carries the
        // committed response. Only an aborted receipt with a null response resolves to
        // resultAborted.
        assertEquals(UNSAVED, resolve(receipt("committed", true, COMMITTED), "resultCommitted"));
        assertEquals(UNSAVED, resolve(receipt("committed", false, COMMITTED), "resultAborted"));
        assertEquals(UNSAVED, resolve(receipt("aborted", false, COMMITTED), "resultAborted"));
        assertEquals("ok", resolve(receipt("aborted", false, "null"), "resultAborted"));
    }

    @Test
    public void heldRecordsBindEveryVersionOfTheirObject() throws Exception {
        assertEquals("ok", save("prepareSubmission", prepared("3")));
        // Once prepared, the object is held: confirmed removal fails, and so do local saves at
        // versions 3 and 4 and a new prepare at version 4.
        assertEquals(FAILED, code(drafts("remove", args(prepared("3")).put("confirmed", true).toString())));
        assertEquals(UNSAVED, save("save", record("3", "localOnly")));
        assertEquals(UNSAVED, save("save", record("4", "localOnly")));
        assertEquals(UNSAVED, save("prepareSubmission", prepared("4")));
        // Re-saving the held version-3 body itself, with an added field, is still accepted.
        assertEquals("ok", save("save", prepared("3").put("updatedAt", "2026-12-16T12:00:00Z")));
    }

    @Test
    public void aSaveThatWouldPassTheQuotaIsRefused() throws Exception {
        // A 64 MiB file (67108864 bytes) is planted under a scope-like directory, so the next save
        // fails with draft_storage_full. The size check therefore counts what is already on disk.
        File scopeDir = new File(dart.controller.get().getNoBackupFilesDir(), "offline-drafts-v2/" + "a".repeat(64));
        assertTrue(scopeDir.mkdir());
        try (RandomAccessFile full = new RandomAccessFile(new File(scopeDir, "b".repeat(64) + ".bin"), "rw")) {
            full.setLength(67108864L);
        }
        assertEquals("draft_storage_full", save("save", record("3", "localOnly")));
    }
}
