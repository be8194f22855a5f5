package app.icons;

import androidx.fragment.app.p_2;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    /**
     * The cast only succeeds when Glide is set up to create AppIconRequestManager instances.
     * Otherwise it throws ClassCastException.
     */
    public static AppIconRequestManager with(p_2 fragment) {
        return (AppIconRequestManager) Glide.with(fragment);
    }
}
