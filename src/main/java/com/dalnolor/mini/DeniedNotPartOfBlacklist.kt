/*
 * A ValidationResult subclass that carries only the URL and is told apart by its type.
 */
package com.dalnolor.mini

class DeniedNotPartOfBlacklist(url: String) : ValidationResult(url)
