package databinding;

import android.view.View;
import android.widget.Button;

import com.dalnolor.zentaza.R;

/**
 * Binding of the onboarding_manage_aps layout: its root and its two buttons.
 */
public class OnboardingManageAppsBinding {
    public final View root;
    public final Button launch;
    public final Button skip;

    private OnboardingManageAppsBinding(View root) {
        this.root = root;
        this.launch = root.findViewById(R.id.launch);
        this.skip = root.findViewById(R.id.skip);
    }

    public static OnboardingManageAppsBinding bind(View root) {
        return new OnboardingManageAppsBinding(root);
    }
}
