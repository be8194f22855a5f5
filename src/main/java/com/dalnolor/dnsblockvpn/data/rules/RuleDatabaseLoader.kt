package com.dalnolor.dnsblockvpn.data.rules

import android.content.Context
import android.util.Log
import com.dalnolor.dnsblockvpn.data.FilterState
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vpn.engine.DnsFilterEngine

/**
 * Central loading / reloading logic for the block rule database.
 *
 * Reads:
 *
 *  1. the single-filter entries from the filter configuration (user customization - one
 *     entry each), and
 *  2. the already-downloaded filter-subscription content from its cache directory
 *     ([cacheFileFor]), parsed line by line with the [FilterState] of its subscription,
 *
 * and merges everything into a single in-memory flag map, which is then handed to the
 * engine's [RuleSet] for fast matching.
 *
 * Entries are applied sorted by state; see [putRule] for how they combine.
 */
object RuleDatabaseLoader {

    private const val TAG = "RuleDatabaseLoader"

    /**
     * Rebuilds the in-memory block rule set from the filter configuration + the cached
     * filter-subscription content and swaps it into the engine's [RuleSet].
     */
    suspend fun reloadRuleDatabase(context: Context) = withContext(Dispatchers.IO) {
        // The engine is initialized first because its config store and rule set are used below.
        DnsFilterEngine.load(context)
        val config = DnsFilterEngine.settingsStore().read { it.filters }

        // Merged flags across ALL filters (custom single filters and filter subscription
        // files alike).
        val mergedRules = mutableMapOf<String, Byte>()

        Log.i(
            TAG,
            "reloadRuleDatabase: ${config.singleFilters.size} custom entries, " +
                "${config.files.size} filter files (filters.enabled=${config.enabled})"
        )

        // Apply sorted by state: where entries share a hostname, the state applied last
        // decides the deny bit.
        for (entry in config.singleFilters.filter { it.state != FilterState.IGNORE }
            .sortedWith(compareBy { it.state })) {
            val parsed = RuleLineParser.parseLine(entry.hostname, entry.state)
            if (parsed == null) {
                Log.w(
                    TAG,
                    "reloadRuleDatabase: could not parse custom entry (state=${entry.state})"
                )
                continue
            }
            putRule(mergedRules, parsed.first, parsed.second, entry.state)
        }

        // Subscription files are folded in after all custom entries, so for a shared hostname a
        // subscription entry is applied later than any custom one.
        for (filter in config.files.filter { it.state != FilterState.IGNORE }
            .sortedWith(compareBy { it.state })) {
            // filter.data is hashed into the cache file name; nothing is fetched here, so a
            // missing file only skips this subscription.
            val cacheFile = cacheFileFor(context, filter.data)
            if (!cacheFile.exists()) {
                Log.w(
                    TAG,
                    "reloadRuleDatabase: no cached content yet for '${filter.title}' - run a refresh first"
                )
                continue
            }

            var loaded = 0
            // Entries put before a read error stay in the merged map, so a failing file can still
            // contribute a partial set.
            try {
                cacheFile.bufferedReader().useLines { lines ->
                    for (line in lines) {
                        // Unparseable lines are skipped without stopping the file and are not
                        // counted in loaded; a repeated hostname is counted each time.
                        val parsed = RuleLineParser.parseLine(line, filter.state) ?: continue
                        putRule(mergedRules, parsed.first, parsed.second, filter.state)
                        loaded++
                    }
                }
                Log.i(TAG, "reloadRuleDatabase: loaded $loaded entries from '${filter.title}'")
            } catch (e: Exception) {
                Log.w(
                    TAG,
                    "reloadRuleDatabase: failed to read cache for '${filter.title}'",
                    e
                )
            }
        }

        // Custom ALLOW entries are applied once more so that they take precedence over any
        // subscription entry for the same hostname.
        for (entry in config.singleFilters.filter { it.state == FilterState.ALLOW }) {
            val parsed = RuleLineParser.parseLine(entry.hostname, entry.state) ?: continue
            putRule(mergedRules, parsed.first, parsed.second, entry.state)
        }

        Log.i(TAG, "reloadRuleDatabase: merged ${mergedRules.size} total hostname(s)")
        // The map is fully built before this hand-over and is not touched afterwards, so matches()
        // never sees a half-merged set.
        DnsFilterEngine.ruleSet().setRules(mergedRules)
    }

    /**
     * Write an entry into the merged map: its flags are OR-ed into any existing flags for the
     * hostname, and an ALLOW entry then clears the deny bit.
     *
     * Only DENY and ALLOW fold into this structure - IGNORE entries never reach here (callers
     * skip them via sortedWith/filter above, and [RuleLineParser.parseLine] defensively returns
     * null for them).
     */
    private fun putRule(
        mergedRules: MutableMap<String, Byte>,
        hostname: String,
        flags: Byte,
        state: FilterState
    ) {
        val existing = mergedRules[hostname]?.toInt() ?: 0
        val merged = existing or flags.toInt()

        // Any other state keeps the merged bits.
        // If this new source says ALLOW, clear the DENY bit (the subdomain bit stays as is).
        val newFlags = if (state == FilterState.ALLOW) {
            merged and 1.inv() // 1.inv() yields ~1, which as a bitwise-AND mask only clears bit 0
        } else {
            merged
        }

        mergedRules[hostname] = newFlags.toByte()
    }

    /**
     * Deterministic cache file name for a given subscription URL; keying by a hash of the URL
     * means custom URLs never collide with each other.
     */
    fun cacheFileFor(context: Context, url: String): File {
        val dir = File(context.cacheDir, "filters")
        return File(dir, "${sha256Hex(url)}.txt")
    }

    private fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // A Byte argument formats as unsigned 8 bits, so 0xAB gives "ab" rather than
            // "ffffffab"; 32 digest bytes make 64 hex characters.
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }
}
