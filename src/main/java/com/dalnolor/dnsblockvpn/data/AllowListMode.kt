/*
 * Fallback routing for apps with no explicit choice; AUTO splits apps by the system flag.
 */
package com.dalnolor.dnsblockvpn.data

enum class AllowListMode { ON_VPN, NOT_ON_VPN, AUTO }
