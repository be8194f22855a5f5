/*
 * Exposes CreatePinFragment's simple class name as a top-level string, reachable from Java through
 * the CreatePinFragmentTag class.
 */
@file:JvmName("CreatePinFragmentTag")

package com.dalnolor.zentaza.activities.onboarding

val tag : String = CreatePinFragment::class.java.simpleName
