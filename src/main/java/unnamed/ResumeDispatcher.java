package unnamed;

import android.os.Handler;

/** A dispatcher on a Handler's thread, which can resume a suspended call after a delay. */
public final class ResumeDispatcher extends TaskDispatcher {
    private final Handler handler;

    public ResumeDispatcher(Handler handler) {
        super(handler::post);
        this.handler = handler;
    }

    /** Resumes the call on this dispatcher's thread after the delay (MultiTaskRunnable kind 8). */
    public void resumeAfterDelay(long delayMillis, SuspendedCall call) {
        handler.postDelayed(new MultiTaskRunnable(8, this, call), delayMillis);
    }
}
