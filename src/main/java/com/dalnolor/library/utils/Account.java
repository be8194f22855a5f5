package com.dalnolor.library.utils;

/** One sign-in choice of the sign-in list: its label and its icon (a drawable id). */
public class Account {
    public final String name;
    public final int type;

    public Account(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
