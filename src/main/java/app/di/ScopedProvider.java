/*
 * Wraps a provider so its value is created once and then cached for every later get, with the
 * delegate released after the first call. Wrapping a provider that is already a ScopedProvider
 * returns it unchanged.
 */
package app.di;

public final class ScopedProvider<T> implements javax.inject.Provider<T> {
   /**
    * Sentinel for "not yet computed"; it differs from every provided value, so a null result is
    * cached too.
    */
   private static final Object UNSET = new Object();
   private volatile Object instance;
   private volatile javax.inject.Provider<T> provider;

   private ScopedProvider(javax.inject.Provider<T> provider) {
      this.instance = UNSET;
      this.provider = provider;
   }

   public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> of(P delegate) {
      Preconditions.checkNotNull(delegate);
      return delegate instanceof ScopedProvider ? delegate : new ScopedProvider<T>(delegate);
   }

   @Override
   @SuppressWarnings("unchecked")
   public T get() {
      Object local = this.instance;
      if (local == UNSET) {
         // Double-checked locking: the delegate is invoked at most once.
         synchronized (this) {
            local = this.instance;
            if (local == UNSET) {
               local = this.provider.get();
               // resolve throws if a recursive get made inside provider.get already stored a
               // different value; the same value is accepted.
               this.instance = resolve(this.instance, local);
               this.provider = null;
            }
         }
      }
      return (T) local;
   }

   private static Object resolve(Object previous, Object provided) {
      if (previous != UNSET && previous != provided) {
         throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + previous + " & " + provided + ". This is likely due to a circular dependency.");
      } else {
         return provided;
      }
   }
}
