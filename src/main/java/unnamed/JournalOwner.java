package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

/** Whose scan journal it is: one journal file per origin, tenant and user. */
public final class JournalOwner {
    public final String origin;
    public final String tenantId;
    public final String userId;

    public JournalOwner(String origin, String tenantId, String userId) {
        this.origin = origin;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    private String text() {
        return new JSONArray().put(origin).put(tenantId).put(userId).toString();
    }

    /** The SHA-256 name of the owner, so that the file name tells nothing of it. */
    public String journalFileName() throws IOException, NoSuchAlgorithmException {
        return OfflineDraftStore.digestName(text()).concat(".journal");
    }

    /** The additional data that binds a journal's ciphertext to its owner. */
    public byte[] aad() {
        return ("tenant.scan.journal.v1" + text()).getBytes(TextCharsets.UTF_8);
    }
}
