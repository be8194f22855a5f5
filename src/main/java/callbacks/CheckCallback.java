package callbacks;

import com.dalnolor.zentaza.utils.warnings.WarningCheck;

/** Receives the answer of one warning check (WarningCheck.checkAsync). */
public interface CheckCallback {
    void onCheckResult(WarningCheck check, boolean isSatisfied);
}
