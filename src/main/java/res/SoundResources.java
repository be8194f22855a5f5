package res;

import com.dalnolor.zentaza.R;

public final class SoundResources {

    public static final int loopingSound = R.raw.alarm_sound;
}
