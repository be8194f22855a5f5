/*
 * Keeps one process-wide static registry that maps each IntegrationType to a registered module.
 * register files a module under every type whose interface it implements, and get hands it back,
 * cast to whatever type the caller expects.
 */
package com.dalnolor.integrations;

import java.util.HashMap;

public class IntegrationsHolder {
    private static final HashMap<IntegrationType, IntegrationModule> registry = new HashMap();

    public enum IntegrationType {
        KP,
        KPRC;

        /**
         * Gives the interface a module must implement to be filed under this type; register checks
         * it with isAssignableFrom.
         */
        Class<?> getTypeClass() {
            switch (this) {
                case KP:
                    return KpIntegration.class;
                case KPRC:
                    return KpRcIntegration.class;
                default:
                    return null;
            }
        }
    }

    /**
     * The cast is unchecked, so this returns null for an unregistered type, and a wrong T only
     * fails where the caller uses the result.
     */
    public static <T extends IntegrationModule> T get(IntegrationType type) {
        return (T) registry.get(type);
    }

    public static void register(IntegrationModule module) {
        for (IntegrationType type : IntegrationType.values()) {
            // A module that implements both KpIntegration and KpRcIntegration is stored under both
            // keys. Registering a second module of the same type replaces the first.
            if (type.getTypeClass().isAssignableFrom(module.getClass())) {
                registry.put(type, module);
            }
        }
    }
}
