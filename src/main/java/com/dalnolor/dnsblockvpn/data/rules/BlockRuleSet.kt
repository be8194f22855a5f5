package com.dalnolor.dnsblockvpn.data.rules

/**
 * The engine's in-memory block rule set: a `Map<String, Byte>` swapped in as a whole on reload.
 *  - key: hostname (lowercased)
 *  - value: flags
 *      - bit 0: deny (block) when set, allow when clear
 *      - bit 1: subdomain-inclusive when set, exact-hostname match only when clear
 *
 * Lookup semantics:
 *  - An exact entry decides on its own (deny -> block, allow -> never block).
 *  - Otherwise parent domains are walked up; only entries flagged subdomain-inclusive apply,
 *    and the first one found decides. A bare top-level domain is never looked up.
 */
class BlockRuleSet : RuleSet {

    // Immutable reference swapped atomically - readers never block on a reload in progress.
    @Volatile
    private var rules: Map<String, Byte> = emptyMap()

    override fun matches(hostname: String): Boolean {
        // The volatile field is read once so that a concurrent setRules cannot mix two maps within
        // one lookup.
        val current = rules
        if (current.isEmpty()) return false

        var candidate = hostname.lowercase()
        val exactFlags = current[candidate]
        // An exact entry wins even without the subdomain bit, and an exact allow ends the lookup
        // before any denying parent is checked.
        if (exactFlags != null) {
            return isDenyFlag(exactFlags)
        }

        // Strip the leftmost label each round and check the remaining parent domain.
        while (true) {
            // For "a.b.example.com" this checks "b.example.com", then "example.com", and stops at
            // "com".
            val dotIndex = candidate.indexOf('.')
            if (dotIndex < 0) return false
            candidate = candidate.substring(dotIndex + 1)
            // Stop once only the top-level domain is left (no more dots)
            if (!candidate.contains('.')) {
                break
            }
            val flags = current[candidate]
            // Parent entries without the subdomain bit are passed over, and the walk continues
            // upward.
            if (flags != null && isSubdomainFlag(flags)) {
                return isDenyFlag(flags)
            }
        }

        return false
    }

    override fun size(): Int = rules.size

    /**
     * Replaces the active rule map atomically. Safe to call concurrently with matches(...).
     */
    override fun setRules(rules: Map<String, Byte>) {
        this.rules = rules
    }

    private fun isDenyFlag(flags: Byte): Boolean = (flags.toInt() and 1) != 0
    private fun isSubdomainFlag(flags: Byte): Boolean = (flags.toInt() and 2) != 0
}
