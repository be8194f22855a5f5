/*
 * A sealed base type with no body, extended by b_2, f_2 and h_2.
 */
package androidx.datastore.core

internal sealed class j_2<T>
