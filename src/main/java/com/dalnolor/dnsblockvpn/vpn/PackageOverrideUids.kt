package com.dalnolor.dnsblockvpn.vpn

/**
    [blockedUids] UIDs of the apps that are always blocked.
    [customUids] UIDs of the apps that use custom rules.
    [customUidPackageNames] Maps each custom UID to the package name of its app.
*/


data class PackageOverrideUids(
    val blockedUids: Set<Int>,
    val customUids: Set<Int>,
    val customUidPackageNames: Map<Int, String>
)
