/*
 * On/off switch stored as an integer: On is 1, Off is 0.
 */
package app.data

sealed class Toggle(val state: Int) {
    object On : Toggle(1)
    object Off : Toggle(0)
}
