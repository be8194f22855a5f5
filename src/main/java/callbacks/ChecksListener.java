package callbacks;

import com.dalnolor.zentaza.utils.warnings.WarningCheck;

import java.util.List;

/** Receives the warning checks that failed (WarningChecks.runChecks). */
public interface ChecksListener {
    void onChecksComplete(List<WarningCheck> checks);
}
