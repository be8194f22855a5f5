package com.dalnolor.library;

public final class BuildConfig {
}
