package app.libversion;

public final class VersionProvider {
   public static String currentVersion() {
      // Returns null when the referenced class cannot be loaded at runtime.
      try {
         String version = kotlin.KotlinVersion.CURRENT.toString();
         return version;
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
