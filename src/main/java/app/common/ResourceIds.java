package app.common;

import com.dalnolor.zentaza.R;

public final class ResourceIds {

    // ---- core ----
    public static final int eulaTitle = R.string.eula_title;
    // ---- end core ----

    // ---- remote ----
    public static final int stopsoundtitle = R.string.stop_sound_title;
    public static final int defaultEventSubject = R.string.default_event_subject;
    public static final int defaultEventMessage = R.string.default_event_message;
    public static final int authFailedMessage = R.string.remote_auth_failed;
    public static final int eventsChannelName = R.string.events_channel_name;
    public static final int eventsChannelDescription = R.string.events_channel_description;
    public static final int messageDialogTitle = R.string.message_dialog_title;
    public static final int reportingnotification = R.string.reporting_notification;
    public static final int setupaccount = R.string.setup_account;
    public static final int requiredparental = R.string.required_parental;
    public static final int remoteCriticalTitle = R.string.remote_critical_title;
    public static final int remoteCriticalMessage = R.string.remote_critical_message;
    public static final int addExplanation = R.string.device_admin_explanation_text;
}
