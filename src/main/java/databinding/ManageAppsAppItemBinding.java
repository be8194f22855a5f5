package databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.view.CircularBackImageView;

/**
 * Binding base for one row of the manage-apps list (layout manage_apps_app_item), written from its
 * Impl and from AppsAdapter. The action-button row is looked up by id.
 */
public abstract class ManageAppsAppItemBinding extends ViewDataBinding {
    public final ImageButton wifiStatusIcon;
    public final ImageView wifiBrowserBadge;
    public final TextView browserLabel;
    public final CheckBox selectedCheckBox;
    public final CircularBackImageView iconImage;
    public final View separator;
    public final TextView nameText;
    public final LinearLayout nameContainer;
    public final MaterialButton timerButton;
    public final HorizontalScrollView appActionButtonsScroll;
    public final MaterialButton appAutoApproveButton;

    protected KidsApplication app;

    protected ManageAppsAppItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageButton wifiStatusIcon, ImageView wifiBrowserBadge, TextView browserLabel,
            CheckBox selectedCheckBox, CircularBackImageView iconImage, View separator,
            TextView nameText, LinearLayout nameContainer, MaterialButton timerButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.wifiStatusIcon = wifiStatusIcon;
        this.wifiBrowserBadge = wifiBrowserBadge;
        this.browserLabel = browserLabel;
        this.selectedCheckBox = selectedCheckBox;
        this.iconImage = iconImage;
        this.separator = separator;
        this.nameText = nameText;
        this.nameContainer = nameContainer;
        this.timerButton = timerButton;
        this.appActionButtonsScroll = _root.findViewById(R.id.app_item_action_buttons);
        this.appAutoApproveButton = _root.findViewById(R.id.app_item_auto_approve);
    }

    public abstract void setApp(@Nullable KidsApplication app);
}
