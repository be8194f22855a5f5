/*
 * Five per-app override values, declared with no behavior attached.
 */
package com.dalnolor.dnsblockvpn.api

enum class AppOverride { ALWAYS, NEVER, BLOCKED, DEFAULT, CUSTOM }
