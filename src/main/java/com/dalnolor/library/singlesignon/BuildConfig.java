package com.dalnolor.library.singlesignon;

public final class BuildConfig {

    public static final boolean enabled = Boolean.parseBoolean("true");
}
