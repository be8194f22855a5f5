/*
 * Serializable filter entry with its data stored under the JSON key location and a state
 * defaulting to FilterState.IGNORE.
 */
package com.dalnolor.dnsblockvpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FilterFile(
    val title: String = "",
    @SerialName("location")
    val data: String = "",
    val state: FilterState = FilterState.IGNORE
)
