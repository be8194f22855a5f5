/*
 * Holds only an empty nested permission class, with no members or constants.
 */
package com.dalnolor.zentaza;

public final class Manifest {

    public static final class permission {
    }

}
