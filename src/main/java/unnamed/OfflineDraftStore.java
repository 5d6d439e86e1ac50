package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.AtomicFile;
import android.util.Base64;

import com.veldetia.zongying.MainActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineDraftStore {
    /**
     * Static, so every instance of the class shares the same two lock objects.
     */
    public static final Object vaultLock = new Object();
    public static final Object journalLock = new Object();
    public volatile boolean closed;
    /**
     * Mode 1 makes a journal store; any other value makes a drafts store in the constructor.
     * loadKey selects the drafts key only for mode 0 and the journal key for every other value.
     */
    public final int mode;
    /**
     * In journal mode this is the no-backup directory that holds location, and saveJournal fsyncs
     * it after creating location. In drafts mode it holds the activity.
     */
    public final Object parent;
    public final PlatformChannel channel;
    /**
     * A File in journal mode and a LazyValue in drafts mode. rootDir and journalFile cast it
     * without checking, so each works only in its own mode.
     */
    public final Serializable location;

    /**
     * Builds the channel for the chosen mode and installs a NativeBridgeHandler on it. Each branch
     * assigns parent, location and channel once and then returns.
     */
    public OfflineDraftStore(MainActivity activity, MessengerHost messenger, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                {
                    // getNoBackupFilesDir is the app's private directory that Android leaves out
                    // of automatic backup, so the journal stays on this device.
                    File noBackupFilesDir = activity.getApplicationContext().getNoBackupFilesDir();
                    this.parent = noBackupFilesDir;
                    location = new File(noBackupFilesDir, "scan-operation-journal-v1");
                    (channel = new PlatformChannel(messenger, "zongying/scan_operation_journal", ChannelCodec.INSTANCE,
                            messenger.newTaskQueue(), 9)).setHandler(new NativeBridgeHandler(this, 22));
                    return;
                }
            default:
                {
                    this.parent = activity;
                    PlatformChannel draftChannel = channel = new PlatformChannel(messenger, "zongying/offline_drafts",
                            ChannelCodec.INSTANCE, messenger.newTaskQueue(), 9);
                    // The root directory is not computed here. LazyValue defers the thunk until
                    // the first rootDir() call.
                    LambdaThunk rootDirFactory = new LambdaThunk(this, 9);
                    location = new LazyValue(rootDirFactory);
                    draftChannel.setHandler(new NativeBridgeHandler(this, 20));
                    return;
                }
        }
    }

    /**
     * Checks the shape of a record body before it is stored and again after it is decrypted. Each
     * failing check calls Failures.illegalArgument("Failed requirement.") and returns at once, so
     * later checks assume the earlier ones passed.
     */
    public static void validateRecord(JSONObject record) throws JSONException {
        String kind = record.getString("kind");
        // Only route_result selects the short field list; any other kind, including an unknown
        // one, is checked against the followup list. For example, a work_followup record with a
        // "code" field fails.
        Set allowedFields = Equality.areEqual(kind, "route_result")
                ? ArrayHelpers.toSet(new String[]{"code", "note", "reasonCode"})
                : ArrayHelpers.toSet(new String[]{"result", "notes", "reasonCode", "nextFollowupAt", "expectedRestoreAt"});
        JSONObject fields = record.getJSONObject("fields");
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value must be a String of at most 4000 characters. A number fails even when
            // its key is allowed.
            if (!allowedFields.contains(key) || !(fields.get(key) instanceof String)
                    || fields.getString(key).length() > 4000) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
        // The state must be one of six names; a missing key throws from getString.
        String submissionState = record.getString("submissionState");
        if (!ArrayHelpers.toSet(new String[]{"localOnly", "uploadUnknown", "evidenceUploaded", "resultUnknown",
                "resultCommitted", "resultAborted"}).contains(submissionState)) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        if (!Equality.areEqual(submissionState, "localOnly")) {
            // optString yields an empty string when requestId is absent, so a missing id fails
            // here with length 0 in every state except localOnly. Accepted lengths are 1 to 160.
            int requestIdLength = record.optString("requestId").length();
            if (1 > requestIdLength || requestIdLength >= 161) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
        // A record may hold at most 10 evidence ids. In the evidenceUploaded state it must hold at
        // least one.
        JSONArray evidenceIds = record.getJSONArray("evidenceIds");
        if (evidenceIds.length() > 10) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        if (Equality.areEqual(submissionState, "evidenceUploaded") && evidenceIds.length() <= 0) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        int evidenceCount = evidenceIds.length();
        for (int i = 0; i < evidenceCount; i++) {
            if (!(evidenceIds.get(i) instanceof String)) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            // Each id must be a String of 1 to 160 characters.
            int idLength = evidenceIds.getString(i).length();
            if (1 > idLength || idLength >= 161) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
        JSONArray photos = record.getJSONArray("photos");
        // route_result records carry 0 to 2 photos. Every other kind must carry none.
        if (photos.length() > 2 || (!Equality.areEqual(kind, "route_result") && photos.length() != 0)) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        // add returns false for an id already seen, which rejects duplicate photo ids within one
        // record.
        Set photoIds = new LinkedHashSet<>();
        int photoCount = photos.length();
        for (int i = 0; i < photoCount; i++) {
            JSONObject photo = photos.getJSONObject(i);
            int idLength = photo.getString("id").length();
            if (1 > idLength || idLength >= 161) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            if (!photoIds.add(photo.getString("id"))) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            byte[] data = Base64.decode(photo.getString("base64"), Base64.DEFAULT);
            // Decoded photos must be 3 to 8388608 bytes (8 MiB). The lower bound lets the JPEG
            // branch read data[0] to data[2] without going out of range.
            if (3 > data.length || data.length >= 8388609) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            // The declared MIME type must match the file's magic bytes.
            String mimeType = photo.getString("mimeType");
            boolean signatureMatches;
            // A JPEG passes only when its first three bytes equal the fixed values below.
            if (mimeType.equals("image/jpeg")) {
                signatureMatches = data[0] == -1 && data[1] == -40 && data[2] == -1;
            } else if (mimeType.equals("image/webp")) {
                // WebP needs at least 12 bytes because bytes 0-3 must read "RIFF" and bytes 8-11
                // must read "WEBP". Bytes 4-7 are not checked.
                signatureMatches = data.length >= 12
                        && new String(ArrayHelpers.copyOfRange(data, 0, 4), TextCharsets.UTF_8).equals("RIFF")
                        && new String(ArrayHelpers.copyOfRange(data, 8, 12), TextCharsets.UTF_8).equals("WEBP");
            } else if (mimeType.equals("image/png")) {
                // PNG needs at least 8 bytes, all compared against the fixed signature below.
                signatureMatches = data.length >= 8 && Arrays.equals(ArrayHelpers.copyOfRange(data, 0, 8),
                        new byte[]{-119, 80, 78, 71, 13, 10, 26, 10});
            } else {
                // Any other declared type, including a type missing from this list, fails the
                // record.
                signatureMatches = false;
            }
            if (!signatureMatches) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
    }

    /**
     * Builds the GCM AAD as the UTF-8 text of the JSON array [scope, object, version]. For
     * example, inputs "s", "o" and "v" give ["s","o","v"]. encodeObjectKey and decryptRecord build
     * the same array text for the file name, so the AAD and the name are computed from identical
     * strings.
     */
    public static byte[] authenticatedData(String scopeBinding, String objectValue, String versionValue) {
        return new JSONArray().put(scopeBinding).put(objectValue).put(versionValue).toString()
                .getBytes(TextCharsets.UTF_8);
    }

    /**
     * Validates the map's object and version and returns the [scope, object, version] text that is
     * hashed into the record file name. Object must be JSON text of a two-element array [kind,
     * id], where kind is route_result or work_followup and id is 1 to 160 characters. Version must
     * also be 1 to 160 characters.
     */
    public static String encodeObjectKey(String scopeBinding, Map map) {
        try {
            Object objectValue = map.get("object");
            String objectText = objectValue instanceof String ? (String) objectValue : null;
            if (objectText == null) {
                Failures.illegalState("missing_object");
                return null;
            }
            // Non-array text makes JSONArray throw JSONException. The catch below rethrows it
            // unchanged.
            JSONArray objectArray = new JSONArray(objectText);
            Object versionValue = map.get("version");
            String version = versionValue instanceof String ? (String) versionValue : null;
            if (version == null) {
                Failures.illegalState("missing_version");
                return null;
            }
            // A three-element array, or an unknown kind, skips this branch and reaches the failure
            // call below.
            if (objectArray.length() == 2 && ArrayHelpers.toSet(new String[]{"route_result", "work_followup"})
                    .contains(objectArray.getString(0))) {
                int idLength = objectArray.getString(1).length();
                if (1 <= idLength && idLength < 161) {
                    int versionLength = version.length();
                    if (1 <= versionLength && versionLength < 161) {
                        return new JSONArray().put(scopeBinding).put(objectText).put(version).toString();
                    }
                }
            }
            Failures.illegalArgument("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rejects symlinks, wrong file types and paths that do not resolve to themselves.
    public static void checkPath(File path, Boolean directory) {
        try {
            try {
                // lstat does not follow links, so a symlink at this path reports itself as a link
                // rather than as its target.
                int type = Os.lstat(path.getAbsolutePath()).st_mode & OsConstants.S_IFMT;
                if (type == OsConstants.S_IFLNK) {
                    throw new IllegalStateException("Check failed.");
                }
                // A null directory argument skips the type check. TRUE demands a directory and
                // FALSE a regular file.
                if (directory != null && type != (directory.booleanValue() ? OsConstants.S_IFDIR : OsConstants.S_IFREG)) {
                    throw new IllegalStateException("Check failed.");
                }
                // The canonical form differs from the absolute form when any ancestor is a symlink
                // or the path contains "." or "..". Such paths fail even if the final entry is a
                // real file.
                if (!Equality.areEqual(path.getCanonicalFile(), path.getAbsoluteFile())) {
                    throw new IllegalStateException("Check failed.");
                }
            } catch (ErrnoException e) {
                // ENOENT means the path does not exist yet, and that is accepted so callers can
                // check a path before creating it. The canonical comparison is skipped in that
                // case because lstat threw first.
                if (e.errno != OsConstants.ENOENT) {
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Hashes the UTF-8 text with SHA-256 and joins the 32 digest bytes with no separator. The
     * result names scope directories and record files and is compared with rules_digest.
     * listDraftFiles and listRecords accept only 64-character [a-f0-9] names, so the joined form
     * must use two such characters per byte.
     */
    public static String digestName(String value) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = value.getBytes(TextCharsets.UTF_8);
        byte[] digest = messageDigest.digest(bytes);
        return ArrayHelpers.joinToString(digest, "", new LambdaFunction(2), 30);
    }

    public static void ensureDirectory(File dir) throws ErrnoException {
        // Checks the path before creating it, so an existing symlink or regular file fails instead
        // of being used.
        checkPath(dir, Boolean.TRUE);
        if (dir.exists()) {
            return;
        }
        // mkdir creates only the last component, so the parent must already exist. isDirectory
        // accepts the case where another caller created it first. The parent is then fsynced so
        // the new entry survives a crash.
        if (dir.mkdir() || dir.isDirectory()) {
            syncDirectory(dir.getParentFile());
        } else {
            Failures.illegalState("Check failed.");
        }
    }

    /**
     * Copies the fields that must not change while a submission is pending: binding, identity,
     * content, request id and intent. It leaves out submissionState, terminalReceipt and the other
     * keys. Callers compare the resulting strings, and a key that is present in one record but
     * absent in the other makes them differ.
     */
    public static String copyBindingFields(JSONObject json) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : (List<String>) ListHelpers.listOf(new String[]{"scopeBinding", "kind", "objectId",
                "objectVersion", "fields", "photos", "evidenceIds", "requestId", "submitTarget", "submitIntent"})) {
            if (json.has(key)) {
                copy.put(key, json.get(key));
            }
        }
        return copy.toString();
    }

    /**
     * Checks a record's submitIntent against the scope binding and the record, and returns the
     * intent for resolveSubmission to compare a receipt with. The scope binding is the
     * four-element array that validateOwner accepts, of which elements 0 to 2 are used here.
     */
    public static JSONObject validateSubmitIntent(String scopeBinding, JSONObject json)
            throws IOException, NoSuchAlgorithmException, JSONException {
        JSONObject intent = json.getJSONObject("submitIntent");
        JSONArray binding = new JSONArray(scopeBinding);
        String action = intent.getString("action");
        String targetId = intent.getString("target_id");
        // The action must be one of three names, and target_id must be 1 to 128 characters from
        // letters, digits, "_" and "-". origin, tenant_id and actor_user_id must equal binding
        // elements 0, 1 and 2.
        if (!ArrayHelpers.toSet(new String[]{"outage_followup", "gtv_followup", "route_result"}).contains(action)
                || !Pattern.compile("[A-Za-z0-9_-]{1,128}").matcher(targetId).matches()
                || !Equality.areEqual(intent.getString("origin"), binding.getString(0))
                || !Equality.areEqual(intent.getString("tenant_id"), binding.getString(1))
                || !Equality.areEqual(intent.getString("actor_user_id"), binding.getString(2))) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        String operationId = intent.getString("operation_id");
        // operation_id is 16 to 128 characters from the same set and must equal the record's
        // requestId, so a submission is identified by its request id.
        if (!Pattern.compile("[A-Za-z0-9_-]{16,128}").matcher(operationId).matches()
                || !Equality.areEqual(json.getString("requestId"), intent.getString("operation_id"))) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        // expected_version must be stored as an integer JSON number. This is checked before
        // getLong, which would otherwise also accept the string "3" or the number 3.5.
        if (!(intent.get("expected_version") instanceof Integer) && !(intent.get("expected_version") instanceof Long)) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        // The version must be at least 1. scope_schema must embed the action, so route_result
        // requires "tenant.draft.route_result.v1".
        if (intent.getLong("expected_version") < 1L
                || !Equality.areEqual(intent.getString("scope_schema"), "tenant.draft." + action + ".v1")) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        String canonicalPayload = intent.getString("canonical_payload");
        // rules_digest must be the digestName rendering of canonical_payload, which ties the
        // intent to that exact payload text.
        if (!digestName(canonicalPayload).equals(intent.getString("rules_digest"))) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        // canonical_payload must parse as a JSON object whose target_id equals the intent's.
        if (!Equality.areEqual(new JSONObject(intent.getString("canonical_payload")).getString("target_id"), targetId)) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        // submitTarget repeats action and target_id, and both must agree with the intent.
        JSONObject submitTarget = json.getJSONObject("submitTarget");
        if (!Equality.areEqual(submitTarget.getString("action"), action)
                || !Equality.areEqual(submitTarget.getString("target_id"), targetId)) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        boolean objectMatches;
        // route_result needs a route_result record whose objectId is the target id.
        // outage_followup and gtv_followup need work_followup records with a prefixed id. For
        // example, outage_followup with target "A1" requires objectId "outage:A1", and
        // gtv_followup requires "gtv_drop:A1".
        if (Equality.areEqual(action, "route_result")) {
            objectMatches = Equality.areEqual(json.getString("kind"), "route_result")
                    && Equality.areEqual(json.getString("objectId"), targetId);
        } else {
            objectMatches = Equality.areEqual(json.getString("kind"), "work_followup")
                    && Equality.areEqual(json.getString("objectId"),
                    (Equality.areEqual(action, "outage_followup") ? "outage:" : "gtv_drop:").concat(targetId));
        }
        if (!objectMatches) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        return intent;
    }

    /**
     * Reads the owner map from a channel call and builds the journal owner from origin, tenant_id
     * and user_id. Each of the three values goes through requireBindingField.
     */
    public static JournalOwner parseOwner(MethodInvocation call) throws URISyntaxException {
        Map owner = call.argument("owner");
        if (owner == null) {
            Failures.illegalArgument("owner");
            return null;
        }
        String origin = requireBindingField("origin", owner);
        // A malformed origin throws URISyntaxException, which this method declares.
        URI uri = new URI(origin);
        // Only https is accepted, with a non-blank host and no user info, query or fragment. Raw
        // accessors are used, so encoded forms are checked too.
        if (Equality.areEqual(uri.getScheme(), "https")) {
            String host = uri.getHost();
            if (host != null && !StringHelpers.isBlank(host) && uri.getRawUserInfo() == null
                    && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                String rawPath = uri.getRawPath();
                // The path must be empty. An origin with a trailing slash fails because its raw
                // path is "/".
                if (rawPath == null || rawPath.length() == 0) {
                    return new JournalOwner(origin, requireBindingField("tenant_id", owner),
                            requireBindingField("user_id", owner));
                }
            }
        }
        Failures.illegalArgument("origin");
        return null;
    }

    /**
     * Returns the value under key only when it is a non-blank String of at most 1024 characters. A
     * number, null or missing value fails.
     */
    public static final String requireBindingField(String key, Map map) {
        Object value = map.get(key);
        String text = value instanceof String ? (String) value : null;
        if (text == null || StringHelpers.isBlank(text) || text.length() > 1024) {
            Failures.illegalArgument("binding");
            return null;
        }
        // Any character below space, such as a newline or tab, fails the value.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < ' ') {
                Failures.illegalArgument("binding");
                return null;
            }
        }
        return text;
    }

    /**
     * AtomicFile keeps the previous contents at ".bak" while a write is in progress, and openRead
     * falls back to that file. A record that exists only as a backup therefore still counts as
     * present.
     */
    public static boolean hasFileOrBackup(File file) {
        return file.exists() || new File(file.getPath() + ".bak").exists();
    }

    /**
     * Builds the reply map for a journal state. durable is always TRUE, and revision and data come
     * straight from the state.
     */
    public static Map journalStateMap(JournalState state) {
        KeyValue[] entries = new KeyValue[4];
        entries[0] = new KeyValue("schema", "tenant.scan.journal.v1");
        entries[1] = new KeyValue("revision", state.revision);
        entries[2] = new KeyValue("data", state.data);
        entries[3] = new KeyValue("durable", Boolean.TRUE);
        return MapHelpers.mapOf(entries);
    }

    /**
     * Accepts Integer or Long values of zero or more. A Double, a string, or a negative number
     * reaches Failures.illegalArgument("revision").
     */
    public static long parseRevision(Object value) {
        long revision;
        if (value instanceof Integer) {
            revision = ((Number) value).intValue();
        } else if (value instanceof Long) {
            revision = ((Number) value).longValue();
        } else {
            Failures.illegalArgument("revision");
            return 0L;
        }
        if (revision >= 0L) {
            return revision;
        }
        Failures.illegalArgument("revision");
        return 0L;
    }

    /**
     * Runs checkPath first, then fstats the opened descriptor to confirm it is still a directory
     * before fsync. This catches a path that was replaced between the check and the open.
     */
    public static void syncDirectory(File directory) throws ErrnoException {
        checkPath(directory, Boolean.TRUE);
        FileDescriptor descriptor = Os.open(directory.getAbsolutePath(), OsConstants.O_RDONLY, 0);
        try {
            if ((Os.fstat(descriptor).st_mode & OsConstants.S_IFMT) != OsConstants.S_IFDIR) {
                throw new IllegalStateException("Check failed.");
            }
            Os.fsync(descriptor);
        } finally {
            // The descriptor is closed in finally, so a failed fstat or fsync does not leak it.
            Os.close(descriptor);
        }
    }

    /**
     * Same fsync sequence as syncDirectory but without checkPath. The journal paths use it because
     * they lie outside rootDir, which checkPath callers assume exists.
     */
    public static void fsyncDirectory(File dir) throws ErrnoException {
        FileDescriptor descriptor = Os.open(dir.getAbsolutePath(), OsConstants.O_RDONLY, 0);
        try {
            if ((Os.fstat(descriptor).st_mode & OsConstants.S_IFMT) != OsConstants.S_IFDIR) {
                throw new IllegalStateException("Check failed.");
            }
            Os.fsync(descriptor);
        } finally {
            Os.close(descriptor);
        }
    }

    /**
     * After a record is removed: a scope directory left empty is removed too, and the directory
     * that lost an entry is synced so the removal survives a crash.
     */
    public static void pruneDirectory(File directory) throws ErrnoException {
        checkPath(directory, Boolean.TRUE);
        String[] names = directory.list();
        // list returns null when the path cannot be read as a directory, which is treated as an
        // error rather than as empty.
        if (names == null) {
            Failures.illegalState("directory_unavailable");
            return;
        }
        // Deletion is attempted only when the listing was empty. If delete fails, for example
        // because an entry appeared meanwhile, the directory itself is synced instead.
        if (names.length == 0 && directory.delete()) {
            syncDirectory(directory.getParentFile());
        } else {
            syncDirectory(directory);
        }
    }

    /**
     * Maps a scope and an object map to rootDir()/<digest of scope>/<digest of object key>.bin.
     * encodeObjectKey validates the map here as well.
     */
    public File recordFile(String scopeBinding, Map map) throws IOException, NoSuchAlgorithmException {
        checkPath(rootDir(), Boolean.TRUE);
        File scopeDir = new File(rootDir(), digestName(scopeBinding));
        checkPath(scopeDir, Boolean.TRUE);
        File file = new File(scopeDir, digestName(encodeObjectKey(scopeBinding, map)).concat(".bin"));
        // Called only for its path checks on the scope directory and on the .bin, .bak and .new
        // names. The returned AtomicFile is discarded.
        atomicFileFor(file);
        return file;
    }

    /**
     * Accepts a scope binding only if it has exactly four strings, each non-blank, at most 512
     * characters and free of control characters. The first must be an https origin with an empty
     * path, and the fourth must equal this vault's binding id.
     */
    public void validateOwner(String scopeBinding) throws ErrnoException, IOException, URISyntaxException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONArray binding = new JSONArray(scopeBinding);
        if (binding.length() != 4) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        IntSpanIterator indices = new IntSpan(0, 3, 1).iterator();
        while (indices.hasMore) {
            int index = indices.nextInt();
            if (!(binding.get(index) instanceof String)) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            String part = binding.getString(index);
            if (StringHelpers.isBlank(part) || part.length() > 512) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < ' ') {
                    Failures.illegalArgument("Failed requirement.");
                    return;
                }
            }
        }
        // Uses the same origin rules as parseOwner, but through decoded rather than raw accessors
        // for user info, query and fragment.
        URI uri = new URI(binding.getString(0));
        if (Equality.areEqual(uri.getScheme(), "https")) {
            String host = uri.getHost();
            if (host != null && !StringHelpers.isBlank(host) && uri.getUserInfo() == null && uri.getQuery() == null
                    && uri.getFragment() == null) {
                String rawPath = uri.getRawPath();
                if (rawPath == null || rawPath.length() == 0) {
                    // loadOrCreateBindingId(false) never creates an identity. A store without an
                    // identity file therefore fails here for every binding.
                    if (Equality.areEqual(binding.getString(3), loadOrCreateBindingId(false))) {
                        return;
                    }
                    Failures.illegalArgument("Failed requirement.");
                    return;
                }
            }
        }
        Failures.illegalArgument("Failed requirement.");
    }

    /**
     * Reads the vault's binding id from the encrypted identity file, or creates one when allowed.
     * Both paths use the envelope layout of a format byte, a 12-byte IV and then the GCM
     * ciphertext with its 16-byte tag.
     */
    public String loadOrCreateBindingId(boolean allowCreate) throws ErrnoException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        checkPath(rootDir(), Boolean.TRUE);
        File identityFile = new File(rootDir(), ".vault-identity");
        AtomicFile atomicIdentityFile = atomicFileFor(identityFile);
        // Creation needs allowCreate and an empty vault. If draft files exist but the identity
        // file is gone, this fails instead of minting a new id that would orphan them.
        if (!hasFileOrBackup(identityFile)) {
            if (!allowCreate || !listDraftFiles().isEmpty()) {
                Failures.illegalState("Check failed.");
                return null;
            }
            // The root directory must exist before writeAtomically, because atomicFileFor and
            // syncDirectory check it as a directory.
            ensureDirectory(rootDir());
            String bindingId = UUID.randomUUID().toString();
            String plain = new JSONObject().put("schema", "tenant.offline_drafts.vault.v1").put("binding_id", bindingId)
                    .toString();
            byte[] bytes = plain.getBytes(TextCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // loadKey(true) may create the Keystore key, and it too requires that no draft files
            // exist.
            cipher.init(Cipher.ENCRYPT_MODE, loadKey(true));
            // The fixed schema string is the AAD here, whereas records use the [scope, object,
            // version] AAD, so a record envelope and the identity envelope do not authenticate as
            // each other.
            cipher.updateAAD("tenant.offline_drafts.vault.v1".getBytes(TextCharsets.UTF_8));
            // The reader takes bytes 1 to 12 as the IV, so any other IV length would make the file
            // unreadable.
            if (cipher.getIV().length != 12) {
                Failures.illegalState("Check failed.");
                return null;
            }
            // Envelope layout: format byte 1, 12-byte IV, ciphertext.
            byte[] header = ArrayHelpers.concat(new byte[]{1}, cipher.getIV());
            byte[] encrypted = cipher.doFinal(bytes);
            writeAtomically(identityFile, ArrayHelpers.concat(header, encrypted));
            // Reads the new file back through the decrypt path and returns the id only if it
            // round-trips.
            if (Equality.areEqual(loadOrCreateBindingId(false), bindingId)) {
                return bindingId;
            }
            Failures.illegalState("Check failed.");
            return null;
        }
        FileInputStream stream = atomicIdentityFile.openRead();
        byte[] envelope;
        try {
            long size = stream.getChannel().size();
            // Size must be 29 to 4096 bytes. 29 is 1 format byte plus a 12-byte IV plus a 16-byte
            // tag, the size of an envelope with empty ciphertext.
            if (29L > size || size >= 4097L) {
                throw new IllegalStateException("Check failed.");
            }
            envelope = StreamHelpers.readBytes(stream);
        } catch (Throwable error) {
            // Rethrows the original error after closeFinally closes the stream, so a close failure
            // does not hide the first error.
            try {
                throw error;
            } finally {
                CloseHelpers.closeFinally(stream, error);
            }
        }
        // Only reached on success, where the stream is closed normally.
        stream.close();
        // The read length is checked again because it may differ from the channel size measured
        // before reading.
        if (29 > envelope.length || envelope.length >= 4097 || envelope[0] != 1) {
            Failures.illegalState("Check failed.");
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = loadKey(false);
        // The IV is envelope bytes 1 to 12, and the 128-bit tag is the last 16 bytes of the rest.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, ArrayHelpers.copyOfRange(envelope, 1, 13)));
        cipher.updateAAD("tenant.offline_drafts.vault.v1".getBytes(TextCharsets.UTF_8));
        // doFinal checks the GCM tag. A wrong key, changed bytes or different AAD throws
        // AEADBadTagException, a BadPaddingException, before any plaintext is returned.
        byte[] decrypted = cipher.doFinal(ArrayHelpers.copyOfRange(envelope, 13, envelope.length));
        JSONObject identity = new JSONObject(new String(decrypted, TextCharsets.UTF_8));
        if (!Equality.areEqual(identity.getString("schema"), "tenant.offline_drafts.vault.v1")) {
            Failures.illegalState("Check failed.");
            return null;
        }
        String bindingId = identity.getString("binding_id");
        // The id must already be in UUID.toString form. For example, "1-1-1-1-1" parses but prints
        // zero-padded and fails, and uppercase hex fails because toString prints lowercase.
        if (!Equality.areEqual(UUID.fromString(bindingId).toString(), bindingId)) {
            Failures.illegalState("Check failed.");
            return null;
        }
        return bindingId;
    }

    /**
     * Returns every file in the vault: the identity file and its .bak and .new siblings, plus the
     * record files and their siblings in each scope directory. Any other entry makes the listing
     * fail, so a stray file blocks key creation and quota checks.
     */
    public List listDraftFiles() {
        checkPath(rootDir(), Boolean.TRUE);
        // A missing root gives an empty list, which is the case in which the key and identity may
        // be created.
        if (!rootDir().exists()) {
            return EmptyLists.INSTANCE;
        }
        File[] files = rootDir().listFiles();
        if (files == null) {
            Failures.illegalState("directory_unavailable");
            return null;
        }
        ArrayList draftFiles = new ArrayList<>();
        for (File file : files) {
            // A null type skips the type check but still rejects symlinks and non-canonical paths
            // before the name is examined.
            checkPath(file, null);
            if (Pattern.compile("\\.vault-identity(?:\\.bak|\\.new)?").matcher(file.getName()).matches()) {
                checkPath(file, Boolean.FALSE);
                draftFiles.add(file);
            } else {
                // Other entries must be 64-character hex scope directories that contain only <64
                // hex>.bin files, with optional .bak or .new.
                if (!Pattern.compile("[a-f0-9]{64}").matcher(file.getName()).matches()) {
                    Failures.illegalState("Check failed.");
                    return null;
                }
                checkPath(file, Boolean.TRUE);
                File[] scopeFiles = file.listFiles();
                if (scopeFiles == null) {
                    Failures.illegalState("directory_unavailable");
                    return null;
                }
                for (File scopeFile : scopeFiles) {
                    if (!Pattern.compile("[a-f0-9]{64}\\.bin(?:\\.bak|\\.new)?").matcher(scopeFile.getName()).matches()) {
                        Failures.illegalState("Check failed.");
                        return null;
                    }
                    checkPath(scopeFile, Boolean.FALSE);
                    draftFiles.add(scopeFile);
                }
            }
        }
        return draftFiles;
    }

    /**
     * Reads a record envelope, a JSON object with object, version, base64 iv and base64 cipher,
     * and returns the decrypted body. It returns the body only when the file name, the AAD and the
     * plaintext all agree with the scope, object and version.
     */
    public String decryptRecord(File encrypted, String scopeBinding) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        FileInputStream stream = atomicFileFor(encrypted).openRead();
        String envelopeText;
        try {
            // Envelopes larger than 37748736 bytes (36 MiB) are refused before reading. This
            // leaves room for the base64 growth of a 24 MiB body.
            if (stream.getChannel().size() > 37748736L) {
                throw new IllegalStateException("Check failed.");
            }
            envelopeText = new String(StreamHelpers.readBytes(stream), TextCharsets.UTF_8);
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseHelpers.closeFinally(stream, error);
            }
        }
        stream.close();
        JSONObject envelope = new JSONObject(envelopeText);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, loadKey(false),
                new GCMParameterSpec(128, Base64.decode(envelope.getString("iv"), Base64.DEFAULT)));
        // The AAD is rebuilt from the caller's scope, so a file moved into another scope's
        // directory fails the tag check.
        cipher.updateAAD(authenticatedData(scopeBinding, envelope.getString("object"), envelope.getString("version")));
        String objectValue = envelope.getString("object");
        String version = envelope.getString("version");
        String objectKey = new JSONArray().put(scopeBinding).put(objectValue).put(version).toString();
        // The name must equal the digest of the envelope's own [scope, object, version]. This is
        // checked before decrypting, so an envelope copied over another object's file is refused.
        if (!Equality.areEqual(encrypted.getName(), digestName(objectKey).concat(".bin"))) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        byte[] decrypted = cipher.doFinal(Base64.decode(envelope.getString("cipher"), Base64.DEFAULT));
        String body = new String(decrypted, TextCharsets.UTF_8);
        JSONObject record = new JSONObject(body);
        JSONArray objectArray = new JSONArray(objectValue);
        // The plaintext is validated again and must name the same scope, kind, object id and
        // version that the envelope claims.
        validateRecord(record);
        if (Equality.areEqual(record.getString("scopeBinding"), scopeBinding)
                && Equality.areEqual(record.getString("kind"), objectArray.getString(0))
                && Equality.areEqual(record.getString("objectId"), objectArray.getString(1))
                && Equality.areEqual(record.getString("objectVersion"), version)) {
            return body;
        }
        Failures.illegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Writes through AtomicFile and makes the result durable. The data is fsynced before
     * finishWrite renames it into place, and the parent directory is fsynced afterwards so the
     * rename itself survives a crash.
     */
    public void writeAtomically(File file, byte[] bytes) throws ErrnoException, IOException {
        AtomicFile atomicFile = atomicFileFor(file);
        FileOutputStream stream = atomicFile.startWrite();
        try {
            stream.write(bytes);
            stream.flush();
            stream.getFD().sync();
            atomicFile.finishWrite(stream);
            // finishWrite has already closed the stream, so clearing it keeps the catch block from
            // calling failWrite on a finished write.
            stream = null;
            syncDirectory(file.getParentFile());
        } catch (Exception e) {
            // failWrite discards the partial new file and keeps the previous contents.
            if (stream != null) {
                atomicFile.failWrite(stream);
            }
            throw e;
        }
    }

    /**
     * Returns the AtomicFile for an owner's journal in location. The directory must be a real
     * directory or not yet exist, and the journal name and its .bak and .new siblings must not be
     * symlinks.
     */
    public AtomicFile journalFile(JournalOwner owner) throws ErrnoException, IOException, NoSuchAlgorithmException {
        File directory = (File) this.location;
        try {
            // lstat rejects a symlinked directory. ENOENT is allowed so the first saveJournal can
            // create it.
            if ((Os.lstat(directory.getAbsolutePath()).st_mode & OsConstants.S_IFMT) != OsConstants.S_IFDIR) {
                throw new IllegalStateException("directory");
            }
        } catch (ErrnoException e) {
            if (e.errno != OsConstants.ENOENT) {
                throw e;
            }
        }
        File file = new File(directory, owner.journalFileName());
        // Each candidate's canonical path must equal the canonical directory plus the plain name,
        // so a name that resolves elsewhere fails.
        for (String suffix : (List<String>) ListHelpers.listOf(new String[]{"", ".bak", ".new"})) {
            File candidate = new File(directory, owner.journalFileName() + suffix);
            try {
                if ((Os.lstat(candidate.getAbsolutePath()).st_mode & OsConstants.S_IFMT) == OsConstants.S_IFLNK
                        || !Equality.areEqual(candidate.getCanonicalFile(),
                        new File(directory.getCanonicalFile(), owner.journalFileName() + suffix))) {
                    throw new IllegalStateException("path");
                }
            } catch (ErrnoException e) {
                if (e.errno != OsConstants.ENOENT) {
                    throw e;
                }
            }
        }
        return new AtomicFile(file);
    }

    /**
     * Only valid in drafts mode. In journal mode location is a File and this cast throws
     * ClassCastException.
     */
    public File rootDir() {
        return (File) ((LazyValue) location).getValue();
    }

    /**
     * Returns the full decrypted records of this object, in any version, whose state is
     * uploadUnknown or resultUnknown. applyRecordAction uses them to freeze writes while a
     * submission is unresolved.
     */
    public ArrayList listHeldRecords(String scopeBinding, Map map) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Called only to validate the map. Its return value is not used.
        encodeObjectKey(scopeBinding, map);
        JSONArray objectArray = new JSONArray((String) map.get("object"));
        Iterable summaries = listRecords(scopeBinding);
        ArrayList heldSummaries = new ArrayList<>();
        for (Object summaryValue : summaries) {
            JSONObject summary = (JSONObject) summaryValue;
            if (Equality.areEqual(summary.getString("kind"), objectArray.getString(0))
                    && Equality.areEqual(summary.getString("objectId"), objectArray.getString(1))
                    && ArrayHelpers.toSet(new String[]{"uploadUnknown", "resultUnknown"})
                    .contains(summary.optString("submissionState"))) {
                heldSummaries.add(summary);
            }
        }
        ArrayList heldRecords = new ArrayList<>(CollectionHelpers.sizeOrDefault(heldSummaries));
        for (Object summaryValue : heldSummaries) {
            JSONObject summary = (JSONObject) summaryValue;
            KeyValue[] entries = new KeyValue[2];
            String objectKey = new JSONArray().put(summary.getString("kind")).put(summary.getString("objectId"))
                    .toString();
            entries[0] = new KeyValue("object", objectKey);
            entries[1] = new KeyValue("version", summary.getString("objectVersion"));
            File file = recordFile(scopeBinding, MapHelpers.mapOf(entries));
            // The summary came from a listed file, so a missing file here means it vanished
            // between listing and reading, which is reported as held_record_missing.
            String body = hasFileOrBackup(file) ? decryptRecord(file, scopeBinding) : null;
            if (body == null) {
                Failures.illegalState("held_record_missing");
                return null;
            }
            heldRecords.add(new JSONObject(body));
        }
        return heldRecords;
    }

    /**
     * Loads the AES key for this store's mode from the Android Keystore, creating it only when
     * allowed and when nothing encrypted exists yet. This prevents a new key from replacing one
     * that existing files depend on.
     */
    public final SecretKey loadKey(boolean allowCreate) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException {
        SecretKey key = null;
        switch (this.mode) {
            case 0:
                {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // The Android Keystore must be loaded with a null parameter before any alias
                    // lookup.
                    keyStore.load(null);
                    if (keyStore.containsAlias("zongying_offline_drafts_v2")) {
                        KeyStore.Entry entry = keyStore.getEntry("zongying_offline_drafts_v2", null);
                        key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
                    } else if (allowCreate && listDraftFiles().isEmpty()) {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        // The key is 256-bit AES limited to GCM without padding, matching the
                        // "AES/GCM/NoPadding" ciphers used with it.
                        keyGenerator.init(new KeyGenParameterSpec.Builder("zongying_offline_drafts_v2",
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
                        key = keyGenerator.generateKey();
                    } else {
                        Failures.illegalState("Check failed.");
                    }
                    return key;
                }
            default:
                {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    if (keyStore.containsAlias("zongying.scan-operation-journal.v1")) {
                        key = (SecretKey) keyStore.getKey("zongying.scan-operation-journal.v1", null);
                    } else if (allowCreate) {
                        // The journal directory must exist and be empty. saveJournal creates it
                        // before calling here, and a null listing means it cannot be read.
                        File[] files = ((File) location).listFiles();
                        if (files == null) {
                            Failures.illegalState("directory");
                        } else if (files.length == 0) {
                            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                            keyGenerator.init(new KeyGenParameterSpec.Builder("zongying.scan-operation-journal.v1",
                                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
                            key = keyGenerator.generateKey();
                        } else {
                            Failures.illegalState("missing key");
                        }
                    } else {
                        Failures.illegalState("missing key");
                    }
                    return key;
                }
        }
    }

    /**
     * Encrypts the owner's journal state and writes it atomically, fsyncing both the file and the
     * directory. The plaintext repeats the owner fields so loadJournal can check them after
     * decrypting.
     */
    public void saveJournal(JournalOwner owner, JournalState state) throws ErrnoException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        File directory = (File) this.location;
        // mkdirs may fail because another caller created the directory, and isDirectory accepts
        // that. The parent is fsynced so the new directory entry is durable.
        if (!directory.exists()) {
            if (directory.mkdirs() || directory.isDirectory()) {
                fsyncDirectory((File) this.parent);
            } else {
                Failures.illegalState("directory");
                return;
            }
        }
        String plain = new JSONObject().put("schema", "tenant.scan.journal.v1").put("origin", owner.origin)
                .put("tenant_id", owner.tenantId).put("user_id", owner.userId).put("revision", state.revision)
                .put("data", state.data).toString();
        byte[] bytes = plain.getBytes(TextCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, loadKey(true));
        // The owner's AAD binds the ciphertext to that owner, so another owner's journal file does
        // not decrypt here.
        cipher.updateAAD(owner.aad());
        // loadJournal reads the IV from bytes 1 to 12, so the IV must be exactly 12 bytes.
        if (cipher.getIV().length != 12) {
            Failures.illegalState("iv");
            return;
        }
        // Envelope layout: format byte 1, 12-byte IV, ciphertext.
        byte[] header = ArrayHelpers.concat(new byte[]{1}, cipher.getIV());
        byte[] encrypted = cipher.doFinal(bytes);
        byte[] envelope = ArrayHelpers.concat(header, encrypted);
        // Path checks run after encryption but before any file is opened for writing.
        AtomicFile atomicJournalFile = journalFile(owner);
        FileOutputStream stream = atomicJournalFile.startWrite();
        try {
            stream.write(envelope);
            stream.flush();
            stream.getFD().sync();
            atomicJournalFile.finishWrite(stream);
            stream = null;
            fsyncDirectory(directory);
        } catch (Exception e) {
            if (stream != null) {
                atomicJournalFile.failWrite(stream);
            }
            throw e;
        }
    }

    /**
     * Loads and decrypts an owner's journal. A journal that has never been written returns an
     * empty state with null data and revision 0.
     */
    public JournalState loadJournal(JournalOwner owner) throws ErrnoException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        AtomicFile atomicJournalFile = journalFile(owner);
        File directory = (File) this.location;
        File file = new File(directory, owner.journalFileName());
        File backupFile = new File(directory, owner.journalFileName().concat(".bak"));
        // The .bak file is checked as well because AtomicFile.openRead falls back to it after an
        // interrupted write.
        if (!file.exists() && !backupFile.exists()) {
            return new JournalState(null, 0L);
        }
        FileInputStream stream = atomicJournalFile.openRead();
        byte[] envelope;
        try {
            // The 131072-byte (128 KiB) limit is checked on the channel size before reading and on
            // the bytes actually read.
            if (stream.getChannel().size() > 131072L) {
                throw new IllegalStateException("size");
            }
            envelope = StreamHelpers.readBytes(stream);
            if (envelope.length > 131072) {
                throw new IllegalStateException("size");
            }
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseHelpers.closeFinally(stream, error);
            }
        }
        stream.close();
        // Below 29 bytes there is no room for the format byte, the 12-byte IV and the 16-byte tag.
        if (envelope.length < 29 || envelope[0] != 1) {
            Failures.illegalState("format");
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = loadKey(false);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, ArrayHelpers.copyOfRange(envelope, 1, 13)));
        cipher.updateAAD(owner.aad());
        byte[] decrypted = cipher.doFinal(ArrayHelpers.copyOfRange(envelope, 13, envelope.length));
        JSONObject journal = new JSONObject(new String(decrypted, TextCharsets.UTF_8));
        // The decrypted owner fields must match the requested owner in addition to the AAD.
        if (!Equality.areEqual(journal.getString("schema"), "tenant.scan.journal.v1")
                || !Equality.areEqual(journal.getString("origin"), owner.origin)
                || !Equality.areEqual(journal.getString("tenant_id"), owner.tenantId)
                || !Equality.areEqual(journal.getString("user_id"), owner.userId)) {
            Failures.illegalState("binding");
            return null;
        }
        long revision = parseRevision(journal.get("revision"));
        Object dataValue = journal.get("data");
        String data = dataValue instanceof String ? (String) dataValue : null;
        // data must be a string. JSON null, a number or an object reaches
        // Failures.illegalState("metadata").
        if (data != null) {
            return new JournalState(data, revision);
        }
        Failures.illegalState("metadata");
        return null;
    }

    /**
     * Runs before any record file is read or written. The root and the parent must be real
     * directories, and the name and its .bak and .new siblings must be regular files or not exist.
     */
    public AtomicFile atomicFileFor(File file) {
        checkPath(rootDir(), Boolean.TRUE);
        checkPath(file.getParentFile(), Boolean.TRUE);
        for (String suffix : (List<String>) ListHelpers.listOf(new String[]{"", ".bak", ".new"})) {
            checkPath(new File(file.getPath() + suffix), Boolean.FALSE);
        }
        return new AtomicFile(file);
    }

    /**
     * Stores a draft record for the given scope, object and version after enforcing the rules for
     * mode ("save", "prepareSubmission", "resolveSubmission" or anything else) and the vault
     * quota. The record is encrypted with the existing key and written atomically, and the write
     * is verified by decrypting it again.
     */
    public void applyRecordAction(String scopeBinding, Map map, String mode) throws ErrnoException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException, QuotaExceededException {
        File recordFile = recordFile(scopeBinding, map);
        Object bodyValue = map.get("body");
        String body = bodyValue instanceof String ? (String) bodyValue : null;
        if (body == null) {
            Failures.illegalState("missing_body");
            return;
        }
        byte[] bodyBytes = body.getBytes(TextCharsets.UTF_8);
        // The body is limited to 25165824 bytes (24 MiB) of UTF-8 before it is parsed.
        if (bodyBytes.length > 25165824) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        JSONObject record = new JSONObject(body);
        validateRecord(record);
        JSONArray objectArray = new JSONArray((String) map.get("object"));
        // The body must be schemaVersion 2 and must name exactly the scope, kind, object id and
        // version given in the map.
        if (!(record.getInt("schemaVersion") == 2 && Equality.areEqual(record.getString("scopeBinding"), scopeBinding)
                && Equality.areEqual(record.getString("kind"), objectArray.getString(0))
                && Equality.areEqual(record.getString("objectId"), objectArray.getString(1))
                && Equality.areEqual(record.getString("objectVersion"), map.get("version")))) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        // existing is the current record at this version, read from the base file or its backup.
        JSONObject existing = hasFileOrBackup(recordFile) ? new JSONObject(decryptRecord(recordFile, scopeBinding)) : null;
        // A plain save may carry submitIntent only if the stored record already has one and the
        // binding fields are unchanged. A save can therefore neither add an intent nor alter one.
        if (mode.equals("save") && record.has("submitIntent") && (existing == null || !existing.has("submitIntent")
                || !copyBindingFields(existing).equals(copyBindingFields(record)))) {
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        // Preparing needs no held record for this object in any version, and an existing record at
        // this version must still be localOnly.
        if (mode.equals("prepareSubmission")) {
            if (!listHeldRecords(scopeBinding, map).isEmpty()
                    || existing != null && !Equality.areEqual(existing.getString("submissionState"), "localOnly")) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            // The new record must be resultUnknown with no terminalReceipt, and its intent must
            // pass validateSubmitIntent.
            if (!Equality.areEqual(record.getString("submissionState"), "resultUnknown")
                    || record.has("terminalReceipt")) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            validateSubmitIntent(scopeBinding, record);
        }
        // Resolving is checked against the stored record and its intent, not against the new body,
        // and the receipt comes from the map.
        if (mode.equals("resolveSubmission")) {
            if (existing == null) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            JSONObject intent = validateSubmitIntent(scopeBinding, existing);
            Object receiptValue = map.get("receipt");
            Map receiptMap = receiptValue instanceof Map ? (Map) receiptValue : null;
            if (receiptMap == null) {
                Failures.illegalState("missing_receipt");
                return;
            }
            JSONObject receipt = new JSONObject(receiptMap);
            if (!Equality.areEqual(existing.getString("submissionState"), "resultUnknown")
                    || !copyBindingFields(existing).equals(copyBindingFields(record))) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            // The receipt must echo the stored intent and must not authorize a write.
            KeyValue[] expected = new KeyValue[8];
            expected[0] = new KeyValue("receipt_schema", "tenant.draft.receipt.v1");
            expected[1] = new KeyValue("action", intent.getString("action"));
            expected[2] = new KeyValue("target_id", intent.getString("target_id"));
            expected[3] = new KeyValue("operation_id", intent.getString("operation_id"));
            expected[4] = new KeyValue("actor_user_id", intent.getString("actor_user_id"));
            expected[5] = new KeyValue("tenant_id", intent.getString("tenant_id"));
            expected[6] = new KeyValue("rules_digest", intent.getString("rules_digest"));
            // authorizes_write must be exactly Boolean.FALSE. A missing key makes receipt.get
            // throw JSONException.
            expected[7] = new KeyValue("authorizes_write", Boolean.FALSE);
            for (Map.Entry entry : (Set<Map.Entry>) MapHelpers.mapOf(expected).entrySet()) {
                if (!Equality.areEqual(receipt.get((String) entry.getKey()), entry.getValue())) {
                    Failures.illegalArgument("Failed requirement.");
                    return;
                }
            }
            // The receipt's expected_version must be an integer JSON number equal to the intent's.
            if ((!(receipt.get("expected_version") instanceof Integer) && !(receipt.get("expected_version") instanceof Long))
                    || receipt.getLong("expected_version") != intent.getLong("expected_version")) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            String outcome = receipt.getString("outcome");
            if (!ArrayHelpers.toSet(new String[]{"committed", "aborted"}).contains(outcome)) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            // The new state must follow the outcome: committed requires resultCommitted and
            // aborted requires resultAborted.
            if (!Equality.areEqual(record.getString("submissionState"),
                    Equality.areEqual(outcome, "committed") ? "resultCommitted" : "resultAborted")) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            if (!Equality.areEqual(outcome, "aborted")) {
                // A committed receipt's response must have exactly four keys. expected_version
                // must match the intent, and downstream_complete and photos_uploaded must both be
                // false.
                JSONObject response = receipt.getJSONObject("response");
                if (response.length() != 4 || (!(response.get("expected_version") instanceof Integer)
                        && !(response.get("expected_version") instanceof Long))
                        || response.getLong("expected_version") != intent.getLong("expected_version")) {
                    Failures.illegalArgument("Failed requirement.");
                    return;
                }
                if (!Equality.areEqual(response.get("downstream_complete"), Boolean.FALSE)
                        || !Equality.areEqual(response.get("photos_uploaded"), Boolean.FALSE)) {
                    Failures.illegalArgument("Failed requirement.");
                    return;
                }
                // Both sides are reparsed and serialized by JSONObject before the text comparison,
                // so registration must carry the same content as canonical_payload.
                if (!Equality.areEqual(response.getJSONObject("registration").toString(),
                        new JSONObject(intent.getString("canonical_payload")).toString())) {
                    Failures.illegalArgument("Failed requirement.");
                    return;
                }
            } else if (!receipt.isNull("response")) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            // The record must store the receipt itself as terminalReceipt, compared by serialized
            // text.
            if (!Equality.areEqual(record.getJSONObject("terminalReceipt").toString(), receipt.toString())) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        } else if (ArrayHelpers.toSet(new String[]{"resultCommitted", "resultAborted"})
                .contains(record.getString("submissionState")) && (existing == null
                || !Equality.areEqual(existing.getString("submissionState"), record.getString("submissionState"))
                || !copyBindingFields(existing).equals(copyBindingFields(record))
                || !Equality.areEqual(existing.getJSONObject("terminalReceipt").toString(),
                record.getJSONObject("terminalReceipt").toString()))) {
            // Reached by any mode other than resolveSubmission that writes resultCommitted or
            // resultAborted, unless the stored record already has that state, the same binding
            // fields and the same receipt. Terminal states can therefore be entered only by
            // resolving.
            Failures.illegalArgument("Failed requirement.");
            return;
        }
        ArrayList heldRecords = listHeldRecords(scopeBinding, map);
        for (Object heldValue : heldRecords) {
            JSONObject held = (JSONObject) heldValue;
            // Outside resolveSubmission, a record may not change state or binding fields while any
            // version of the object is held.
            if (!mode.equals("resolveSubmission") && (!Equality.areEqual(record.optString("submissionState"),
                    held.getString("submissionState")) || !copyBindingFields(record).equals(copyBindingFields(held)))) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
        // The same freeze applies to the stored record at this exact version.
        if (hasFileOrBackup(recordFile)) {
            JSONObject stored = new JSONObject(decryptRecord(recordFile, scopeBinding));
            if (ArrayHelpers.toSet(new String[]{"uploadUnknown", "resultUnknown"})
                    .contains(stored.optString("submissionState")) && !mode.equals("resolveSubmission")
                    && (!Equality.areEqual(record.optString("submissionState"), stored.getString("submissionState"))
                    || !copyBindingFields(record).equals(copyBindingFields(stored)))) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
        // Collects records of this object in any version whose evidence has already been uploaded.
        Iterable summaries = listRecords(scopeBinding);
        ArrayList uploadedSummaries = new ArrayList<>();
        for (Object summaryValue : summaries) {
            JSONObject summary = (JSONObject) summaryValue;
            if (Equality.areEqual(summary.getString("kind"), objectArray.getString(0))
                    && Equality.areEqual(summary.getString("objectId"), objectArray.getString(1))
                    && Equality.areEqual(summary.optString("submissionState"), "evidenceUploaded")) {
                uploadedSummaries.add(summary);
            }
        }
        // Evidence already uploaded must remain part of the new record.
        for (Object summaryValue : uploadedSummaries) {
            JSONObject summary = (JSONObject) summaryValue;
            // Such evidence pins the request: the new record must be evidenceUploaded or
            // resultUnknown and must keep the same requestId.
            if (!ArrayHelpers.toSet(new String[]{"evidenceUploaded", "resultUnknown"})
                    .contains(record.optString("submissionState"))
                    || !Equality.areEqual(record.optString("requestId"), summary.getString("requestId"))) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            JSONArray evidenceIds = record.getJSONArray("evidenceIds");
            JSONArray storedEvidenceIds = summary.getJSONArray("evidenceIds");
            // Every stored evidence id must appear in the new list. For example, stored [a, b]
            // passes with [b, a, c] and fails with [a] when b is not found.
            IntSpanIterator storedIndices = RangeHelpers.until(0, storedEvidenceIds.length()).iterator();
            storedLoop:
            while (storedIndices.hasMore) {
                int storedIndex = storedIndices.nextInt();
                IntSpanIterator indices = RangeHelpers.until(0, evidenceIds.length()).iterator();
                while (indices.hasMore) {
                    if (Equality.areEqual(evidenceIds.getString(indices.nextInt()),
                            storedEvidenceIds.getString(storedIndex))) {
                        // Found a match, so the next stored id is checked.
                        continue storedLoop;
                    }
                }
                Failures.illegalArgument("Failed requirement.");
                return;
            }
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // loadKey(false) never creates a key, so record writes need a key created earlier. No IV
        // is passed, so the provider chooses one and getIV reads it back.
        cipher.init(Cipher.ENCRYPT_MODE, loadKey(false));
        String objectValue = (String) map.get("object");
        cipher.updateAAD(authenticatedData(scopeBinding, objectValue, (String) map.get("version")));
        byte[] encrypted = cipher.doFinal(body.getBytes(TextCharsets.UTF_8));
        // The envelope stores object and version in clear text because decryptRecord needs them to
        // rebuild the AAD and check the file name.
        String envelope = new JSONObject().put("object", map.get("object")).put("version", map.get("version"))
                .put("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                .put("cipher", Base64.encodeToString(encrypted, Base64.NO_WRAP))
                .toString();
        byte[] envelopeBytes = envelope.getBytes(TextCharsets.UTF_8);
        // The root is created before the scope directory because ensureDirectory creates only one
        // level.
        ensureDirectory(rootDir());
        ensureDirectory(recordFile.getParentFile());
        // Only names containing ".bin" count as records, which leaves out the identity files.
        Iterable draftFiles = listDraftFiles();
        ArrayList recordFiles = new ArrayList<>();
        for (Object draftFile : draftFiles) {
            if (StringHelpers.contains(((File) draftFile).getName(), ".bin")) {
                recordFiles.add(draftFile);
            }
        }
        ArrayList recordPaths = new ArrayList<>(CollectionHelpers.sizeOrDefault(recordFiles));
        for (Object recordFileValue : recordFiles) {
            String path = ((File) recordFileValue).getPath();
            // Removing .bak and .new maps a record and its siblings to one path. For example,
            // x.bin and x.bin.bak count as one record.
            recordPaths.add(StringHelpers.removeSuffix(StringHelpers.removeSuffix(path, ".bak"), ".new"));
        }
        List distinctPaths = IterableHelpers.toList(IterableHelpers.toMutableSet(recordPaths));
        // At most 100 records and 64 MiB in total.
        if (hasFileOrBackup(recordFile) || distinctPaths.size() < 100) {
            // The size total covers every listed file, including identity files and the .bak and
            // .new siblings.
            long totalBytes = 0L;
            for (File draftFile : (Iterable<File>) draftFiles) {
                totalBytes += draftFile.length();
            }
            // The current base file is subtracted because the new envelope replaces it. For
            // example, 60 MiB in total, 1 MiB current and 5 MiB new gives 64 MiB, which is still
            // allowed.
            if (totalBytes - (recordFile.exists() ? recordFile.length() : 0L) + envelopeBytes.length <= 67108864L) {
                writeAtomically(recordFile, envelopeBytes);
                // Reading the file back through decryptRecord confirms that the bytes on disk
                // decrypt to the exact body.
                if (decryptRecord(recordFile, scopeBinding).equals(body)) {
                    return;
                }
                Failures.illegalState("Check failed.");
                return;
            }
        }
        // Thrown when either the record count or the size limit is exceeded.
        throw new QuotaExceededException();
    }

    /**
     * Returns summaries of every record in a scope. Each summary holds a subset of the record's
     * fields plus photo and evidence counts, without the field values or photo data.
     */
    public List listRecords(String scopeBinding) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        checkPath(rootDir(), Boolean.TRUE);
        File scopeDir = new File(rootDir(), digestName(scopeBinding));
        checkPath(scopeDir, Boolean.TRUE);
        // A scope with no directory yet has no records.
        if (!scopeDir.exists()) {
            return EmptyLists.INSTANCE;
        }
        File[] files = scopeDir.listFiles();
        if (files == null) {
            Failures.illegalState("directory_unavailable");
            return null;
        }
        for (File file : files) {
            // Every entry is type- and name-checked before anything is decrypted, so one odd file
            // fails the whole listing.
            checkPath(file, Boolean.FALSE);
            if (!Pattern.compile("[a-f0-9]{64}\\.bin(?:\\.bak|\\.new)?").matcher(file.getName()).matches()) {
                Failures.illegalState("Check failed.");
                return null;
            }
        }
        ArrayList candidates = new ArrayList<>();
        for (File file : files) {
            // .new files are ignored. A record is represented by its base file or its .bak file.
            if (file.getName().endsWith(".bin") || file.getName().endsWith(".bin.bak")) {
                candidates.add(file);
            }
        }
        ArrayList recordFiles = new ArrayList<>(CollectionHelpers.sizeOrDefault(candidates));
        for (Object candidate : candidates) {
            // Stripping .bak lets decryptRecord open the base path through AtomicFile, which reads
            // the backup when needed.
            recordFiles.add(new File(StringHelpers.removeSuffix(((File) candidate).getPath(), ".bak")));
        }
        HashSet seenPaths = new HashSet<>();
        ArrayList distinctFiles = new ArrayList<>();
        for (Object recordFileValue : recordFiles) {
            // A record present as both base and backup is listed once.
            if (seenPaths.add(((File) recordFileValue).getPath())) {
                distinctFiles.add(recordFileValue);
            }
        }
        Iterable sortedFiles = IterableHelpers.sortedWith(distinctFiles, new LambdaComparator(3));
        ArrayList summaries = new ArrayList<>(CollectionHelpers.sizeOrDefault(sortedFiles));
        for (File file : (Iterable<File>) sortedFiles) {
            // Every summary comes from a full decrypt, so a record that fails its tag or name
            // check makes the whole listing fail.
            JSONObject record = new JSONObject(decryptRecord(file, scopeBinding));
            JSONObject summary = new JSONObject();
            for (String key : (List<String>) ListHelpers.listOf(new String[]{"scopeBinding", "kind", "objectId",
                    "objectVersion", "submissionState", "updatedAt", "requestId", "evidenceIds"})) {
                if (record.has(key)) {
                    summary.put(key, record.get(key));
                }
            }
            // Counts replace the photo data, and evidenceIds is copied as well because
            // evidenceUploaded checks compare the ids.
            summary.put("photoCount", record.getJSONArray("photos").length());
            summary.put("evidenceCount", record.getJSONArray("evidenceIds").length());
            summaries.add(summary);
        }
        return summaries;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged.
        // The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
