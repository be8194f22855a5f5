package com.dalnolor.zentaza

/** Whether the kids' session is running; the ad prompt ends it before an ad plays. */
object SessionState {
    @Volatile
    private var active = false

    @JvmStatic
    fun setActive(value: Boolean) {
        active = value
    }

    @JvmStatic
    fun isActive(): Boolean = active
}
