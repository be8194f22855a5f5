/*
 * Concrete ConfigUpdate that stores the caller's key set itself, not a copy. Equality compares key
 * sets with any ConfigUpdate, and the hash mixes the set's hash with a constant.
 */
package config;

import java.util.Set;

final class ConfigUpdateValue extends ConfigUpdate {
    private final Set<String> updatedKeys;

    ConfigUpdateValue(Set<String> updatedKeys) {
        // Null is rejected up front so getUpdatedKeys(), equals and hashCode never meet a null
        // set.
        if (updatedKeys == null) {
            throw new NullPointerException("Null updatedKeys");
        }
        this.updatedKeys = updatedKeys;
    }

    @Override // config.ConfigUpdate
    public Set<String> getUpdatedKeys() {
        return this.updatedKeys;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ConfigUpdate) {
            return this.updatedKeys.equals(((ConfigUpdate) obj).getUpdatedKeys());
        }
        return false;
    }

    public int hashCode() {
        return this.updatedKeys.hashCode() ^ 1000003;
    }

    public String toString() {
        return "ConfigUpdate{updatedKeys=" + this.updatedKeys + "}";
    }
}
