/*
 * Copies an array into a new ArrayList and returns an unmodifiable view of it. The first null
 * element throws NullPointerException, so an array holding a then null fails at index 1.
 */
package com.dalnolor.zentaza.backup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final  class UnmodifiableListFactory {



    public static List copyUnmodifiable(Object[] objects) {
        ArrayList list = new ArrayList(objects.length);
        for (int i = 0;i < objects.length;i++) {
            Objects.requireNonNull(objects[i]);
            list.add(objects[i]);
        }
        return Collections.unmodifiableList(list);
    }
}
