/*
 * Null checks that fail with a message naming the broken contract: checkSet throws
 * IllegalStateException for an unset value, and the other three return the reference unchanged
 * when it is non-null.
 */
package app.di;

public final class Preconditions {
   public static <T> void checkSet(T reference, Class<T> clazz) {
      if (reference == null) {
         throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
      }
   }

   public static <T> T checkNotNull(T reference) {
      // Calling getClass on a null reference throws NullPointerException; that throw is the whole
      // check.
      reference.getClass();
      return reference;
   }

   public static <T> T checkNotNullComponent(T reference) {
      if (reference == null) {
         throw new NullPointerException("Cannot return null from a non-@Nullable component method");
      } else {
         return reference;
      }
   }

   public static <T> T checkNotNullProvides(T reference) {
      if (reference == null) {
         throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      } else {
         return reference;
      }
   }
}
