/*
 * Maps the orientation sensor's degrees to one of four surface rotations and notifies observers
 * only when the rotation differs from the last one; the lock guards lastValue and the observer
 * list, and observers run outside it.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/** Follows the device's orientation and tells its observers the surface rotation when it changes. */
public final class OrientationTracker {
    public final Object lock = new Object();
    public final List<IntConsumer> observers = new ArrayList<>();
    public final OrientationEventListener listener;
    public int lastValue = -1;

    public OrientationTracker(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // For example 300 degrees falls in 225 to 314 and gives ROTATION_90, while 10 or
                // 350 give ROTATION_0.
                int rotation = degrees >= 315 || degrees < 45 ? Surface.ROTATION_0
                        : degrees >= 225 ? Surface.ROTATION_90
                        : degrees >= 135 ? Surface.ROTATION_180 : Surface.ROTATION_270;
                List<IntConsumer> toTell;
                synchronized (lock) {
                    if (rotation == lastValue) {
                        return;
                    }
                    lastValue = rotation;
                    // Copied under the lock so observers added meanwhile don't disturb the loop
                    // and callbacks run unlocked.
                    toTell = new ArrayList<>(observers);
                }
                for (IntConsumer observer : toTell) {
                    observer.accept(rotation);
                }
            }
        };
    }
}
