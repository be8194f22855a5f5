package com.dalnolor.zentaza.remotecontrol;

import com.dalnolor.zentaza.R;

public final class AlarmStrings {

    public static final int title = R.string.stop_sound_title;
}
