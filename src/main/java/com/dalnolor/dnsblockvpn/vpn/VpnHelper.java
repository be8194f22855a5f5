/*
 * Declares an empty, final class with no fields or methods.
 */
package com.dalnolor.dnsblockvpn.vpn;

public final class VpnHelper {
}
