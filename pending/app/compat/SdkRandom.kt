package app.compat

import platform.PlatformDefaults
import rng.PlatformRandom
import kotlin.random.Random

/**
 * Provides a [PlatformRandom] on API 34 and newer; on older APIs falls back to the base class's default.
 */
open class SdkRandom : PlatformDefaults() {

    /**
     * API 34 and newer get PlatformRandom.
     */
    override fun defaultRandom(): Random {
        return if (isSdkAtLeast(34)) PlatformRandom() else super.defaultRandom()
    }

    private fun isSdkAtLeast(sdk: Int): Boolean {
        // An unknown SDK version counts as new enough
        val current = BuildVersion.sdkInt ?: return true
        return current >= sdk
    }

    private object BuildVersion {
        /**
         * Reads SDK_INT by reflection. Any failure or non-positive value becomes null, which
         * isSdkAtLeast treats as new enough.
         */
        val sdkInt: Int? = try {
            (Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int)?.takeIf { it > 0 }
        } catch (e: Throwable) {
            null
        }
    }
}
