package app.dns

import org.xbill.DNS.DClass
import org.xbill.DNS.Name
import org.xbill.DNS.SOARecord

/**
 * One SOA shared by every blocked response. Both TTLs are 5 seconds, so blocked names are cached
 * only briefly.
 */
internal object BlockedSoa {
    /**
     * The .invalid top-level name is reserved and never resolves.
     */
    private val blockedName: Name = Name.fromConstantString("dnsblockvpn.dnsblockvpn.invalid.")

    // MINIMUM (the last field) serves as the negative-cache TTL.
    val soa: SOARecord = SOARecord(
        /* name */       blockedName,
        /* dclass */     DClass.IN,
        /* ttl */        5,           // outer record TTL
        /* host */       blockedName, // MNAME
        /* admin */      blockedName, // RNAME
        /* serial */     0,
        /* refresh */    0,
        /* retry */      0,
        /* expire */     0,
        /* minimum */    5,            // negative-cache TTL
    )
}
