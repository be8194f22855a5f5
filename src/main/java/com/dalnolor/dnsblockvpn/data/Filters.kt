package com.dalnolor.dnsblockvpn.data

import kotlinx.serialization.Serializable

/**
 * The filter configuration: subscription files and single custom entries (one hostname each).
 */
@Serializable
data class Filters(
    val enabled: Boolean = true,
    val files: MutableList<FilterFile> = mutableListOf(),
    val singleFilters: MutableList<SingleFilter> = mutableListOf(),
)

@Serializable
data class SingleFilter(
    val hostname: String = "",
    val state: FilterState = FilterState.IGNORE,
)
