/*
 * Shows two SettingDetailsFragment instances built by reflection, one in the premium container and
 * one in the settings container, each given this fragment's preference resource id and its scroll
 * view. onCreateView must run first, since it sets the scroll view that onActivityCreated hands to
 * both children.
 */
package com.dalnolor.zentaza.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.dalnolor.zentaza.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SettingDetailsPremiumFragment extends Fragment {

    private ScrollView scrollView;

    public SettingDetailsPremiumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {
            // Any of the listed reflection failures is swallowed with no log, leaving both
            // containers without a child fragment.
            Constructor<SettingDetailsFragment> constructor = SettingDetailsFragment.class.getConstructor();
            Fragment fragment = constructor.newInstance();
            Bundle args = new Bundle();
            // getArguments must be non-null, since a null Bundle throws an exception outside the
            // caught types; a missing key yields 0.
            int prefs_res = getArguments().getInt("extra_prefernce_resource");
            args.putInt("extra_prefernce_resource", prefs_res);
            fragment.setArguments(args);
            ((SettingDetailsFragment) fragment).setAllowParentScrolling(scrollView);
            getFragmentManager().a()
                    .b(R.id.premium_fragment, fragment).a();


            // The second instance is given the same args Bundle as the first, so both children
            // read the same resource id.
            fragment = constructor.newInstance();
            new Bundle().putInt("extra_prefernce_resource", getArguments().getInt("extra_prefernce_resource"));
            fragment.setArguments(args);
            ((SettingDetailsFragment) fragment).setAllowParentScrolling(scrollView);
            getFragmentManager().a()
                    .b(R.id.settings_fragment, fragment).a();

        } catch (NoSuchMethodException | java.lang.InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_premium_fragment, container, false);
        // Stored for onActivityCreated; if the layout has no view with this id, both children
        // receive null.
        scrollView = view.findViewById(R.id.scrollView);
        return view;

    }
}
