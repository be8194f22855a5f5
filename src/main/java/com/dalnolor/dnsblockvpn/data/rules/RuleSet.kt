package com.dalnolor.dnsblockvpn.data.rules

/**
 * In-memory set of hostname rules used to decide which hostnames are blocked.
 *
 * Storage format: hostname (lowercased) -> flags (Byte)
 * - bit 0 (0x01): 1 = deny (block), 0 = allow
 * - bit 1 (0x02): 1 = the entry also applies to subdomains of the hostname
 */
interface RuleSet {
    // Replace the current active rule set with the provided map. Implementations must be
    // thread-safe for concurrent matches(...) calls and setRules(...) calls.
    fun setRules(rules: Map<String, Byte>)

    // Returns true if the exact hostname entry, or else the nearest subdomain-inclusive parent
    // domain entry, has the deny bit set (i.e., it should be blocked). Returns false otherwise.
    fun matches(hostname: String): Boolean

    // Returns the number of entries in the current set. Values are non-negative.
    fun size(): Int
}
