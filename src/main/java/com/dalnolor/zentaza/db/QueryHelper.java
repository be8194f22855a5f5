/*
 * Declares an interface with no constants and no methods.
 */
package com.dalnolor.zentaza.db;

public interface QueryHelper {

}
