/*
 * Declares a package-private interface that nests an empty Users interface and has no members.
 */
package com.dalnolor.zentaza.backup;

interface Cloud {
  interface Users {


  }
}
