/*
 * Enumerates the five display states a day entry can take.
 */
package com.dalnolor.zentaza.tasks.kids

enum class DayState {
    COMPLETE, IN_PROGRESS, MISSED, EMPTY, FUTURE
}
