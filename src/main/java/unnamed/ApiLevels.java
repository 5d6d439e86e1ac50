/*
 * Two API-level predicates: at least 26, and 26 through 30 inclusive.
 */
package unnamed;

public abstract class ApiLevels {
    public static boolean isAtLeast26(int apiLevel) {
        return apiLevel >= 26;
    }

    public static boolean isBetween26And30(int apiLevel) {
        return isAtLeast26(apiLevel) && apiLevel < 31;
    }
}
