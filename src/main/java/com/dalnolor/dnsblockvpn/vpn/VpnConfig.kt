package com.dalnolor.dnsblockvpn.vpn

import android.os.ParcelFileDescriptor
import app.forwarder.UpstreamAddress

/**
 * The descriptor is closed by VpnEngineThread when an engine run ends, so each config serves only
 * one run.
 */
class VpnConfig(
    val descriptor: ParcelFileDescriptor,
    val upstreamsByAlias: Map<String, UpstreamAddress.Standard>,
    // Uids that will always be blocked
    val blockedUids: Set<Int>,
    // Uids that need to use custom rules
    val customUids: Set<Int>,
    // uids to package names
    val customUidPackageNames: Map<Int, String>
)
