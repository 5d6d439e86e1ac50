/*
 * Checks how TypefaceApplier hands a loaded typeface to a TextFontHelper request and its TextView.
 * A view with no window gets the typeface at once, with a requested weight built into a new
 * typeface. An attached view gets it through a post to the main thread. runOnMainThread applies
 * the request's stored typeface only while the request is still pending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTypefaceTest {
    /**
     * Builds a request that is still waiting for its font and asks for italic.
     */
    private static TextFontHelper pending() {
        TextFontHelper request = new TextFontHelper();
        request.asyncFontPending = true;
        request.style = Typeface.ITALIC;
        return request;
    }

    @Test
    public void appliesLoadedTypefaceWithWeight() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextFontHelper request = pending();
        // Weight 700 is passed, so the request stores a new typeface built with that weight rather
        // than SERIF itself.
        new TypefaceApplier(request, 700, 2, new WeakReference(view)).applyTypeface(Typeface.SERIF);
        // Robolectric's typeface records the weight as the style it was made with.
        assertEquals(700, Shadows.shadowOf(request.fontTypeface).getFontDescription().getStyle());
        assertEquals(Typeface.ITALIC, view.getTypeface().getStyle() & Typeface.ITALIC);
    }

    @Test
    public void postsToAttachedViewAndSkipsWhenNotPending() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view);
        // Lets the activity finish attaching the view before any typeface arrives.
        ShadowLooper.idleMainLooper();
        TextFontHelper request = pending();
        new TypefaceApplier(request, -1, 0, new WeakReference(view)).applyTypeface(Typeface.MONOSPACE);
        // Weight -1 keeps the loaded typeface as it is; the request takes it at once, while the
        // view waits for the posted update.
        assertSame(Typeface.MONOSPACE, request.fontTypeface);
        assertEquals(0, view.getTypeface().getStyle() & Typeface.ITALIC);
        ShadowLooper.idleMainLooper();
        assertEquals(Typeface.ITALIC, view.getTypeface().getStyle() & Typeface.ITALIC);

        // runOnMainThread applies the request's current typeface on the main thread, and only while pending.
        TextView other = new TextView(activity);
        request.fontTypeface = Typeface.SERIF;
        new TypefaceApplier(request, -1, 0, new WeakReference(other)).runOnMainThread();
        ShadowLooper.idleMainLooper();
        assertEquals(Typeface.ITALIC, other.getTypeface().getStyle() & Typeface.ITALIC);
        // Once the request is no longer pending, runOnMainThread leaves the view untouched.
        request.asyncFontPending = false;
        TextView idle = new TextView(activity);
        new TypefaceApplier(request, -1, 0, new WeakReference(idle)).runOnMainThread();
        ShadowLooper.idleMainLooper();
        assertEquals(0, idle.getTypeface().getStyle() & Typeface.ITALIC);
    }
}
