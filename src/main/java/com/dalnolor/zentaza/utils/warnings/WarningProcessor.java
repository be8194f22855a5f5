/*
 * Receives one check and whether it passed; false means it is unmet.
 */
package com.dalnolor.zentaza.utils.warnings;

public interface WarningProcessor {
    void onResult(WarningCheck check, boolean value);
}
