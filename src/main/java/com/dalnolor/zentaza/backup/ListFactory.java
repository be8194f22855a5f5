/*
 * Wraps one element in an unmodifiable single-item list; a null element throws
 * NullPointerException.
 */
package com.dalnolor.zentaza.backup;

import java.util.List;

public final class ListFactory {
    public static List listOf(Object element) {
        return UnmodifiableListFactory.copyUnmodifiable(new Object[]{element});
    }

}
