/*
 * Orders bookmarks by date, newest first, by swapping the arguments to compareValues.
 */
package com.dalnolor.mini.util

import database.Bookmark

class DateComparator : Comparator<Bookmark> {
    override fun compare(o1: Bookmark, o2: Bookmark): Int {
        return compareValues(o2.date, o1.date)
    }
}
