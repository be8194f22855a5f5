/*
 * Holds a mutable list of Character entries; every override only delegates to ArrayList, so
 * matching uses Character's data-class equals.
 */
package com.zentaza.stories.model

import java.util.ArrayList

class StoriesCatalog: ArrayList<Character>() {
    override fun contains(element: Character): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: Character): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Character): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: Character): Boolean {
        return super.remove(element)
    }
}
