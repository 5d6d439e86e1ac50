package unnamed;

import android.content.Context;

import com.veldetia.zongying.MainActivity;

import java.io.File;

/**
 * A deferred value chosen by kind: 9 is the offline drafts' root, beside the journal in the app's no-backup files;
 * 10 is a camera runtime's orientation tracker.
 */
public final class LambdaThunk {
    public final Object target;
    public final int kind;

    public LambdaThunk(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public Object invoke() {
        switch (kind) {
            case 9:
                MainActivity activity = (MainActivity) ((OfflineDraftStore) target).parent;
                return new File(activity.getApplicationContext().getNoBackupFilesDir(), "offline-drafts-v2");
            case 10:
                return new OrientationTracker((Context) target);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
