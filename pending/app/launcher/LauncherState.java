/*
 * Plain holder of a launcher snapshot: timestamp, app list, page layout and category id, with no
 * behaviour.
 */
package app.launcher;

import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.List;

public class LauncherState {
    public long timestamp;
    public List<KidsApplication> apps = new ArrayList<>();
    public AppPagesLiveData.PageLayout layout;
    public long categoryId;
}
