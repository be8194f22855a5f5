/*
 * Narrows the fragment's Glide request manager to AppIconRequestManager. The cast holds only if
 * Glide creates that manager type.
 */
package app.icons;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static AppIconRequestManager with(Fragment fragment) {
        return (AppIconRequestManager) Glide.with(fragment);
    }
}
