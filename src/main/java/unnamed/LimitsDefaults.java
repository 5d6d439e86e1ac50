/*
 * Exposes one constant, defaultFlags, which is set to 0 at class load.
 */
package unnamed;

public abstract class LimitsDefaults extends DefaultsBase {
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }
}
