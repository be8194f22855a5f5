/*
 * Immutable value that holds a library name and a version, with equality, hashing and text form
 * all based on both fields.
 */
package app.libversion;

final class LibraryVersionValue extends LibraryVersion {
   private final String libraryName;
   private final String version;

   /**
    * The fields are checked in order, so a null name is reported before the version is looked at;
    * after construction neither field can be null.
    */
   LibraryVersionValue(String libraryName, String version) {
      if (libraryName == null) {
         throw new NullPointerException("Null libraryName");
      } else {
         this.libraryName = libraryName;
         if (version == null) {
            throw new NullPointerException("Null version");
         } else {
            this.version = version;
         }
      }
   }

   @Override
   public String libraryName() {
      return this.libraryName;
   }

   @Override
   public String version() {
      return this.version;
   }

   @Override
   public boolean equals(Object other) {
      boolean same = true;
      if (other == this) {
         return same;
      } else if (other instanceof LibraryVersion) {
         LibraryVersion that = (LibraryVersion)other;
         return this.libraryName.equals(that.libraryName()) && this.version.equals(that.version()) ? same : false;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Mixes the two string hashes with the multiplier 1000003; int overflow wraps silently, so
      // the result can be negative.
      return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("LibraryVersion{libraryName=");
      builder.append(this.libraryName);
      builder.append(", version=");
      builder.append(this.version);
      builder.append("}");
      return builder.toString();
   }
}
