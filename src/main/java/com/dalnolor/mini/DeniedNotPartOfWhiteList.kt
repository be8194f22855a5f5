/*
 * Verdict DalnolorUrlChecker returns when the server reports rule amw.
 */
package com.dalnolor.mini

class DeniedNotPartOfWhiteList(url: String) : ValidationResult(url)
