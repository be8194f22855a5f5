package com.dalnolor.zentaza;

/**
 * A static value cache that lives as long as the process. Each one is registered in
 * VariableRegistry, which clears them all when the app exits but keeps its process.
 */
public class ObservableVariable<T> {
    private volatile T value;

    public ObservableVariable() {
        VariableRegistry.INSTANCE.register(this);
    }

    public ObservableVariable(T value) {
        this();
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
