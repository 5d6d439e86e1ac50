package unnamed;

import android.os.Build;

/** View support constants. */
public final class ViewSupport {
    private ViewSupport() {}

    /** The platform API level the view support runs on. */
    public static final int version = Build.VERSION.SDK_INT;
}
