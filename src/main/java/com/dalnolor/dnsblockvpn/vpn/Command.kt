/*
 * Defines four fixed commands; reordering the constants changes their ordinal values.
 */
package com.dalnolor.dnsblockvpn.vpn

enum class Command {
    START,
    STOP,
    RECONNECT,
    RELOAD_DATABASE
}
