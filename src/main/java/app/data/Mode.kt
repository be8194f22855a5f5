/*
 * Mode with an integer state; Single is the only one, with 1.
 */
package app.data

sealed class Mode(val state: Int) {
    object Single : Mode(1)
}
