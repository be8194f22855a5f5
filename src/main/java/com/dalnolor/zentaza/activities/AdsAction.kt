/*
 * Gives each of three actions a fixed integer, held in value.
 */
package com.dalnolor.zentaza.activities

enum class AdsAction(val value: Int) {
    EXIT(1),
    SETTINGS(2),
    KIDS_MODE(3);

    companion object
}
