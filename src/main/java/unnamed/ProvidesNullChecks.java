/*
 * Reports a null provider result through Failures.raise; non-null values pass without effect.
 */
package unnamed;

public abstract class ProvidesNullChecks {
   public static void checkProvidesNotNull(final Object value) {
      if (value == null) {
         Failures.raise("Cannot return null from a non-@Nullable @Provides method");
      }
   }
}
