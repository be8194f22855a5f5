package databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

/**
 * What the DataBinding compiler would generate for this package: it makes the manage and onboarding
 * screens' bindings for DataBindingUtil (the app's androidx.databinding.DataBinderMapperImpl adds it with
 * addMapper("databinding.DataBinderMapperImpl")).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.manage_apps && "layout/manage_apps_0".equals(tag)) {
            return new ManageAppsBindingImpl(component, view);
        }
        if (layoutId == R.layout.manage_apps_app_item && "layout/manage_apps_app_item_0".equals(tag)) {
            return new ManageAppsAppItemBindingImpl(component, view);
        }
        if (layoutId == R.layout.onboarding_manage_apps_app_item && "layout/onboarding_manage_apps_app_item_0".equals(tag)) {
            return new OnboardingAppItemBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/manage_apps_0".equals(tag)) return R.layout.manage_apps;
        if ("layout/manage_apps_app_item_0".equals(tag)) return R.layout.manage_apps_app_item;
        if ("layout/onboarding_manage_apps_app_item_0".equals(tag)) return R.layout.onboarding_manage_apps_app_item;
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
