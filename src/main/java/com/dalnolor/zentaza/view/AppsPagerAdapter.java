/*
 * Creates one AppsPageFragment per category for a FragmentPagerAdapter and sends app clicks and
 * long clicks from every page to one outer listener. getCount and getItem both read the lazily
 * created category list, so callers fill that list before the pager asks for pages.
 * instantiateItem sets the grid width, category and listener again because the base class can hand
 * back a fragment it already holds without calling getItem.
 */
package com.dalnolor.zentaza.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalnolor.zentaza.controllers.AppsPageFragment;
import com.dalnolor.zentaza.model.ActivityEventsListener;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter to handle {@link AppsPageFragment} and swipe behavior for each category
 *
 */
public class AppsPagerAdapter extends FragmentPagerAdapter implements AppsPageFragment.AppClickListener,
        ActivityEventsListener {

    private List<Category> categories;
    private int iconSize;
    /**
     * Stays null until setClickListener is called; until then both click callbacks drop the event.
     */
    private AppsPageFragment.AppClickListener clickListener;

    /**
     * Creates the adapter.
     *
     * @param fragmentManager
     *            fragment manager.
     * @param iconSize
     *            width of the grid
     */
    public AppsPagerAdapter(FragmentManager fragmentManager, int iconSize) {
        super(fragmentManager);
        this.iconSize = iconSize;
    }

    @Override
    public int getCount() {

        // Pages map one to one onto categories, so an empty list gives a pager with no pages.
        return getCategories().size();
    }

    @Override
    public void onAppClick(KidsApplication application, AppsPageFragment fragment) {
        if (clickListener != null) {
            clickListener.onAppClick(application, fragment);
        }

    }

    @Override
    public Fragment getItem(int position) {
        // We return a fragment bound to the supplied position.
        AppsPageFragment fragment = AppsPageFragment.newInstance(getCategories().get(position),
                iconSize);
        // The adapter itself is the listener, so each page's clicks are forwarded through
        // onAppClick and onAppLongClick.
        fragment.setClickListener(this);
        return fragment;

    }

    public void setClickListener(AppsPageFragment.AppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the list of categories managed by the adapter.
     *
     * @return
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<Category>();
        }
        return categories;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppsPageFragment fragment = (AppsPageFragment) super.instantiateItem(container, position);
        // The position must be below getCount, otherwise get throws IndexOutOfBoundsException.
        Category category = getCategories().get(position);
        // The same iconSize is passed as the grid width here and to newInstance in getItem.
        fragment.setGridWidth(iconSize);
        fragment.setCategory(category);
        fragment.setClickListener(this);
        return fragment;
    }

    @Override
    public void onAppLongClick(KidsApplication application, AppsPageFragment fragment) {
        if (clickListener != null) {
            clickListener.onAppLongClick(application, fragment);
        }
    }
}
