/*
 * Builds a user-agent string once, at construction, from the set of registered LibraryVersion
 * values. Each call to userAgent then appends whatever libraries Settings currently reports, so
 * later changes in Settings show up without rebuilding the component.
 */
package app.libversion;

import ba.q_2;

import java.util.Iterator;
import java.util.Set;

public class UserAgentComponent implements Component {
   private final String userAgent;
   private final Settings settings;

   UserAgentComponent(Set<LibraryVersion> libraries, Settings settings) {
      this.userAgent = formatLibraries(libraries);
      this.settings = settings;
   }

   public static ba.c_2<Component> component() {
      return ba.c_2.e(Component.class).b(q_2.o(LibraryVersion.class)).f(container -> new UserAgentComponent(container.c(LibraryVersion.class), Settings.instance())).d();
   }

   // Joins the libraries as "name/version" entries separated by spaces
   private static String formatLibraries(Set<LibraryVersion> libraries) {
      StringBuilder builder = new StringBuilder();
      Iterator<LibraryVersion> iterator = libraries.iterator();

      while(iterator.hasNext()) {
         LibraryVersion library = iterator.next();
         builder.append(library.libraryName());
         builder.append('/');
         builder.append(library.version());
         // The space is added only when another entry follows, so there is no trailing space. For
         // example, {a/1, b/2} becomes "a/1 b/2", in the set's iteration order, and an empty set
         // gives "".
         if (iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   @Override
   public String userAgent() {
      // With no extra libraries, the string cached at construction is returned as is. Otherwise
      // one space joins it to the formatted extras, so a base of "a/1" plus an extra of c/3 gives
      // "a/1 c/3".
      if (this.settings.libraries().isEmpty()) {
         return this.userAgent;
      } else {
         String base = this.userAgent;
         String extra = formatLibraries(this.settings.libraries());
         StringBuilder builder = new StringBuilder();
         builder.append(base);
         builder.append(" ");
         builder.append(extra);
         return builder.toString();
      }
   }
}
