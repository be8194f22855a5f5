/*
 * Three states a filter entry can take, with no attached behavior.
 */
package com.dalnolor.dnsblockvpn.data

enum class FilterState {
    IGNORE,
    DENY,
    ALLOW,
}
