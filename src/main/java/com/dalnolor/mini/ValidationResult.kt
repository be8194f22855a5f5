/*
 * Sealed base for URL check outcomes; each one carries the checked url.
 */
package com.dalnolor.mini

import java.io.Serializable

sealed class ValidationResult(val url: String): Serializable
