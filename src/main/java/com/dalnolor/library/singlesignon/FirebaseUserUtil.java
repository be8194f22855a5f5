/*
 * Non-instantiable holder; the private constructor blocks creating instances.
 */
package com.dalnolor.library.singlesignon;

public final class FirebaseUserUtil {

    private FirebaseUserUtil() {
    }
}
