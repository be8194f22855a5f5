/*
 * Logs Firebase In-App Messaging clicks and impressions as analytics events through
 * Utility.logEvent. A click's event name appends the campaign name and the button's label text
 * with no separator, so campaign Spring and button Buy give kp_iam_action_SpringBuy. Either part
 * is left out when its campaign or button is null. An impression's event name puts the campaign
 * name after the prefix.
 */
package app.notify;

import com.dalnolor.zentaza.Utility;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.Button;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

public class InAppMessageListener implements FirebaseInAppMessagingClickListener, FirebaseInAppMessagingImpressionListener {
    @Override
    public void messageClicked(InAppMessage message, Action action) {
        CampaignMetadata campaign = message.getCampaignMetadata();
        String event = "";
        if (campaign != null) {
            event = event + campaign.getCampaignName();
        }
        Button button = action.getButton();
        if (button != null) {
            event = event + button.getText().getText();
        }
        Utility.logEvent("kp_iam_action_" + event);
    }

    @Override
    public void impressionDetected(InAppMessage message) {
        CampaignMetadata campaign = message.getCampaignMetadata();
        // Without campaign metadata the name has no trailing underscore.
        if (campaign != null) {
            Utility.logEvent("kp_iam_impression_" + campaign.getCampaignName());
        } else {
            Utility.logEvent("kp_iam_impression");
        }
    }
}
