package com.dalnolor.zentaza;

/** A value shared across threads and screens for the life of the process (null until set). */
public class ObservableVariable<T> {
    private volatile T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
