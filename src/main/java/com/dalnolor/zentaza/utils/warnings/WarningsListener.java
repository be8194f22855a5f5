/*
 * Receives the list of unmet checks; an empty list means none failed.
 */
package com.dalnolor.zentaza.utils.warnings;

import java.util.List;

public interface WarningsListener {
    void onWarningsChecked(List<WarningCheck> warnings);
}
