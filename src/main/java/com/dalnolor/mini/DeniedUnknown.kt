/*
 * Verdict DalnolorUrlChecker returns when a denial's rule matches no known case.
 */
package com.dalnolor.mini

class DeniedUnknown(url: String) : ValidationResult(url)
