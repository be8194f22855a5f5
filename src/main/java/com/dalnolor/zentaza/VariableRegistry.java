package com.dalnolor.zentaza;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds every ObservableVariable, so that an exit that keeps the process can reset them.
 */
public final class VariableRegistry {
    public static final VariableRegistry INSTANCE = new VariableRegistry();

    private final List<ObservableVariable<?>> variables = new CopyOnWriteArrayList<>();

    private VariableRegistry() {
    }

    void register(ObservableVariable<?> variable) {
        variables.add(variable);
    }

    public void clearAll() {
        for (ObservableVariable<?> variable : variables) {
            variable.setValue(null);
        }
    }
}
