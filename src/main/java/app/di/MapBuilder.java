/*
 * Fills an insertion-ordered map pre-sized for the expected count; build returns the shared empty
 * map when nothing was put, otherwise an unmodifiable view over that same map.
 */
package app.di;

import java.util.Collections;
import java.util.Map;

public final class MapBuilder<K, V> {
   private final Map<K, V> map;

   private MapBuilder(int size) {
      this.map = dagger.internal.DaggerCollections.newLinkedHashMapWithExpectedSize(size);
   }

   public static <K, V> MapBuilder<K, V> create(int size) {
      return new MapBuilder<>(size);
   }

   @SuppressWarnings("unchecked")
   public Map<K, V> build() {
      return (Map)(this.map.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(this.map));
   }

   public MapBuilder<K, V> put(K key, V value) {
      this.map.put(key, value);
      return this;
   }
}
