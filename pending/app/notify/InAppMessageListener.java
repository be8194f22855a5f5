package app.notify;

import com.dalnolor.zentaza.Utility;

import jc.e_2;
import jc.i_2;

import xb.n_2;
import xb.p_2;

public class InAppMessageListener implements n_2, p_2 {
    @Override
    public void a(i_2 message, jc.a_2 action) {
        e_2 e = message.a();
        // Parts that are absent are skipped; with neither part the event is "kp_iam_action_".
        String event = "";
        if (e != null) {
            event = event + e.b();
        }
        jc.d_2 button = action.c();
        if (button != null) {
            event = event + button.c().c();
        }
        Utility.trackEvent("kp_iam_action_" + event);
    }

    @Override
    public void b(i_2 message) {
        e_2 e = message.a();
        // Without e the name has no trailing underscore.
        if (e != null) {
            Utility.trackEvent("kp_iam_impression_" + e.b());
        } else {
            Utility.trackEvent("kp_iam_impression");
        }
    }
}
