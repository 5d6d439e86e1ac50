/*
 * Static holders for one Class and three Method references, null until assigned.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ReflectionCache {
   public static Class targetClass;
   public static Method primaryMethod;
   public static Method secondaryMethod;
   public static Method tertiaryMethod;
}
