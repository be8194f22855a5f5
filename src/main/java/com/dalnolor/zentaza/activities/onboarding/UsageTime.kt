/*
 * Value pair of a package name and a foreground time, with equality and hashing on both fields.
 */
package com.dalnolor.zentaza.activities.onboarding

class UsageTime(val packageName: String, val foreground: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UsageTime) {
            return false
        }
        if (this.packageName != other.packageName) {
            return false
        }
        if (this.foreground != other.foreground) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        // Multiplying by 31 before adding makes the field order count, so swapped values usually
        // hash differently.
        result = result * 31 + foreground.hashCode()
        return result
    }

    override fun toString(): String {
        return "UsageTime(packageName=$packageName, foreground=$foreground)"
    }
}
