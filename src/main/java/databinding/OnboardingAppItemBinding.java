/*
 * Declares the onboarding app-row binding: four view references, the app variable, and inflate
 * methods for the onboarding app-item layout. The non-deprecated inflate passes the default
 * component to the deprecated overload. That overload inflates the layout and casts the result to
 * this type. A subclass implements setApp.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.view.CircularBackImageView;

abstract public class OnboardingAppItemBinding extends ViewDataBinding {

    public final ImageButton wifiButton;
    public final CheckBox selectedCheckBox;
    public final CircularBackImageView iconImage;
    public final TextView nameText;

    /**
     * Holds the app last passed to setApp; null is allowed.
     */
    protected KidsApplication mApp;

    protected OnboardingAppItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageButton wifiButton
            , CheckBox selectedCheckBox
            , CircularBackImageView iconImage
            , TextView nameText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.wifiButton = wifiButton;
        this.selectedCheckBox = selectedCheckBox;
        this.iconImage = iconImage;
        this.nameText = nameText;
    }

    public static OnboardingAppItemBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot) {
        // Both overloads end in the same inflateInternal call; this one supplies the default
        // component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the layout with an explicit binding component.
     *
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @NonNull
    @Deprecated
    public static OnboardingAppItemBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated row is added to root; the cast holds only if
        // the layout's binding is this type or a subclass of it.
        return (OnboardingAppItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.onboarding_manage_apps_app_item, root, attachToRoot, component);
    }

    public abstract void setApp(@Nullable KidsApplication App);
}
