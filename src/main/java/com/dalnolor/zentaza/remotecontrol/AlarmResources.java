package com.dalnolor.zentaza.remotecontrol;

import com.dalnolor.zentaza.R;

public final class AlarmResources {

    public static final int sound = R.raw.alarm_sound;
}
