/*
 * Abstract holder for the set of changed config keys, created through create().
 */
package config;

import java.util.Set;

public abstract class ConfigUpdate {
    public static ConfigUpdate create(Set<String> updatedKeys) {
        return new ConfigUpdateValue(updatedKeys);
    }

    public abstract Set<String> getUpdatedKeys();
}
