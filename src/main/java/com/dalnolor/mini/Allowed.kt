/*
 * Marks a URL as passing validation, as one kind of ValidationResult.
 */
package com.dalnolor.mini

class Allowed(url: String) : ValidationResult(url)
