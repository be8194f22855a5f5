/*
 * A ValidationResult subclass that carries the URL together with a category string.
 */
package com.dalnolor.mini

class DeniedCategoryRestricted(url: String, val category: String) :
    ValidationResult(url)
