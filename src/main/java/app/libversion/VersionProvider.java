/*
 * Returns the Kotlin runtime version as text, or null when the Kotlin standard library is not on
 * the classpath.
 */
package app.libversion;

public final class VersionProvider {
   public static String currentVersion() {
      try {
         return kotlin.KotlinVersion.CURRENT.toString();
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
