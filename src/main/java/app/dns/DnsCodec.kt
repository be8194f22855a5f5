/*
 * Extracts the lower-cased question name from a raw DNS query and builds a synthetic "blocked"
 * reply for it, using dnsjava for parsing and encoding. Each function parses the payload bytes
 * independently and returns null when they cannot be parsed or hold no question, so null means the
 * packet gets no answer. A blocked reply is a NOERROR response with no answers and the shared SOA
 * in the authority section.
 */
package app.dns

import android.util.Log
import java.util.Locale
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Rcode
import org.xbill.DNS.Section

internal object DnsCodec {
    private const val TAG = "DnsBlockVpn/DnsCodec"

    fun parseQueryName(payload: ByteArray): String? {
        val message = try {
            Message(payload)
        } catch (e: Exception) {
            Log.d(TAG, "parseQueryName: Discarding non-DNS or invalid packet")
            return null
        }

        val question = message.question ?: run {
            Log.d(TAG, "parseQueryName: Discarding DNS packet with no questions")
            return null
        }

        // toString(true) drops the trailing dot and Locale.ROOT keeps lower-casing independent of
        // the device locale, so "Example.COM." becomes "example.com"; an empty result is rejected
        // as null.
        return question.name
            .toString(true)
            .lowercase(Locale.ROOT)
            .also { name -> if (name.isEmpty()) return null }
    }

    fun buildBlockedResponse(originalQuery: ByteArray): ByteArray? {
        val query = try {
            Message(originalQuery)
        } catch (e: Exception) {
            Log.d(TAG, "buildBlockedResponse: Failed to parse query")
            return null
        }

        val question = query.question ?: return null

        // Synthesize a new response from scratch rather than modifying the parsed query.
        val response = Message(query.header.id)
        val header = response.header
        header.setFlag(Flags.QR.toInt()) // mark as a response; all other flags (e.g. RD) default to 0
        header.opcode = query.header.opcode
        if (query.header.getFlag(Flags.RD.toInt())) {
            header.setFlag(Flags.RD.toInt()) // carry RD over from the query
        }
        header.setFlag(Flags.RA.toInt()) // recursion available
        header.rcode = Rcode.NOERROR
        response.addRecord(question, Section.QUESTION)
        response.addRecord(BlockedSoa.soa, Section.AUTHORITY)

        // When the query carried an OPT record, the same record is copied into the additional
        // section of the reply.
        query.opt?.let { response.addRecord(it, Section.ADDITIONAL) }

        return try {
            response.toWire()
        } catch (e: Exception) {
            Log.w(TAG, "buildBlockedResponse: Failed to write response to wire")
            null
        }
    }
}
