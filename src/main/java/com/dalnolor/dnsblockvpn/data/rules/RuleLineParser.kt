package com.dalnolor.dnsblockvpn.data.rules

import com.dalnolor.dnsblockvpn.data.FilterState

/**
 * Parses a single line of filter-subscription (or custom single-filter) text into a
 * (hostname, flags) pair matching the [RuleSet] storage format.
 *
 * Handles the line formats commonly found in plain-text ad-block/blocklist subscriptions:
 *  - plain hostname:                "example.com"
 *  - wildcard prefix:               "*.example.com"
 *  - Adblock Plus style:            "||example.com^"
 *  - hosts-file style (with IP):    "0.0.0.0 example.com", "127.0.0.1 example.com" or
 *                                   "::1 example.com"
 *  - blank lines and lines containing '#' (skipped)
 *
 * Anything too malformed to extract a usable hostname from returns null, and the caller is
 * expected to skip the entry rather than fail the whole load.
 */
object RuleLineParser {

    /**
     * Returns a (hostname, flags) pair for the given raw line, or null if the line should be
     * skipped (blank, comment, or unparseable).
     *
     * Flags use the [RuleSet] bit layout: bit 0 = deny, bit 1 = also matches subdomains.
     */
    fun parseLine(rawLine: String, state: FilterState): Pair<String, Byte>? {
        // IGNORE never produces a rule, whatever the line holds.
        if (state == FilterState.IGNORE) {
            return null
        }

        var line = rawLine.trim()
        if (line.isEmpty()) {
            return null
        }

        // Full-line comments and inline comments - any '#' makes the line unparseable.
        if (line.contains('#')) {
            return null
        }

        // Hosts-file entries match only the exact hostname; all other forms include subdomains.
        var includeSubdomains = true
        // "||^" passes this check but leaves an empty hostname, which is rejected below.
        if (line.startsWith("||") && line.endsWith("^") && line.length >= 3) {
            // Strip Adblock Plus style wrapper: "||example.com^" -> "example.com"
            line = line.substring(2, line.length - 1)
        } else if (line.startsWith("*.")) {
            // Strip wildcard prefix: "*.example.com" -> "example.com"
            line = line.substring(2)
        } else if (line.startsWith("0.0.0.0 ")) {
            // The hosts form is recognized only with a single space after the IP; any further
            // spaces are trimmed below.
            line = line.substring(8)
            includeSubdomains = false
        } else if (line.startsWith("127.0.0.1 ")) {
            line = line.substring(10)
            includeSubdomains = false
        } else if (line.startsWith("::1 ")) {
            line = line.substring(4)
            includeSubdomains = false
        }

        // Trimming removes extra spaces after an IP prefix, and lowercasing matches the lowercased
        // keys that BlockRuleSet looks up.
        line = line.trim().lowercase()
        if (line.isEmpty()) {
            return null
        }

        val subdomainFlags = if (includeSubdomains) 2 else 0
        val flags = if (state == FilterState.DENY) subdomainFlags or 1 else subdomainFlags

        return line to flags.toByte()
    }
}
