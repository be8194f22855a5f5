/*
 * Gives any collection an ArrayList<T> form via collectionToArrayList; the element type goes
 * unchecked.
 */
package app.bundle

fun <T> Collection<*>.toArrayList(): ArrayList<T> = collectionToArrayList(this)
