/*
 * Creates registrations for LibraryVersion values: create wraps a fixed name and version, while
 * createFromContext delays reading the version until the lambda gets a container, takes the
 * Context from it and passes that Context to the extractor.
 */
package app.libversion;

import android.content.Context;

import ba.q_2;

public class LibraryVersionRegistrar {
   public static ba.c_2<?> create(String name, String version) {
      return ba.c_2.l(LibraryVersion.of(name, version), LibraryVersion.class);
   }

   public static ba.c_2<?> createFromContext(final String name, LibraryVersionRegistrar.VersionExtractor<Context> extractor) {
      return ba.c_2.m(LibraryVersion.class).b(q_2.l(Context.class)).f(container -> LibraryVersion.of(name, extractor.extract(container.a(Context.class)))).d();
   }

   public interface VersionExtractor<T> {
      String extract(T value);
   }
}
