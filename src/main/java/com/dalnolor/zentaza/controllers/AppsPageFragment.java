/*
 * Shows one category's apps as a grid page and forwards taps and long presses to a registered
 * AppClickListener. The category arrives through setCategory, while the grid width travels in the
 * arguments bundle and is read back in onCreate. setApplications builds a new AppsAdapter and
 * registers a global layout listener. onGlobalLayout then fits the column count to the container's
 * width and attaches the click listeners. Images held by visible cells are released on pause.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.ActivityEventsListener;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.view.AppsAdapter;

import java.lang.reflect.Field;
import java.util.List;

public class AppsPageFragment extends Fragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ActivityEventsListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private GridView gridView;
    private AppsAdapter adapter;
    private int gridWidth;
    private Category category;
    private FragmentActivity activity;
    private int selectedIndex = 0;
    private List<KidsApplication> applications;
    private ViewGroup parentView;
    private View rootView;
    private int columns;

    /**
     * Only the grid width goes into the arguments; the category is kept in a field. A fragment
     * recreated by the system therefore comes back without a category and shows no apps until
     * setCategory is called.
     */
    public static AppsPageFragment newInstance(Category category, int gridWidth) {
        AppsPageFragment appsFragment = new AppsPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_grid_width", gridWidth);
        appsFragment.setArguments(args);
        appsFragment.setCategory(category);
        return appsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; setApplications uses this activity
        // to build the adapter.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridWidth = getArguments().getInt("extra_grid_width");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the container is kept only so onGlobalLayout can measure its
        // width.
        rootView = inflater.inflate(R.layout.apps_page_fragment, null);
        parentView = container;
        gridView = (GridView) rootView.findViewById(R.id.apps_fragment_grid);
        Resources r = this.getActivity().getResources();

        int gridMarginDP = Utility.getGridMarginDp(getActivity().getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        // The margin setting is in dp, so it is converted to pixels with the display density; for
        // example, 16 dp at density 3.0 becomes 48 px on each side.
        layoutParams.leftMargin = (int) (gridMarginDP * r.getDisplayMetrics().density);
        layoutParams.rightMargin = (int) (gridMarginDP * r.getDisplayMetrics().density);

        // When the category arrives later, setCategory does this binding instead.
        if (category != null)
            setApplications(category.getKidsApplications());
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so a re-attached fragment does not reuse a stale one
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            Utility.logError("onDetach::NoSuchFieldException", "AppsPageFragment", e);
        } catch (IllegalAccessException e) {
            Utility.logError("onDetach::IllegalAccessException", "AppsPageFragment", e);
        }

    }

    // Fits as many columns as the container width allows, then stops listening for layouts
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {


        // Any failure is only logged. The click listeners are attached only when this block
        // reaches its end.
        try {
            // Falls back to 1.0 when the density cannot be read, so the margin is then taken as
            // raw pixels.
            float scale = 1.0f;

            try {
                scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            } catch (Exception e) {
                Utility.logError("onGlobalLayout::failed to get density", "AppsPageFragment", e);
            }

            float padding = getResources().getDimension(R.dimen.padding_medium);

            int layoutMargin = (int) (Utility.getGridMarginDp(getActivity()) * scale);
            // Width left after both margins, divided by one cell's width plus padding on both
            // sides, then truncated. Example: a 1080 px container with a 16 dp margin at density
            // 3.0 gives 48 px per side. With gridWidth 200 and 8 px padding, (1080 - 96) / 216 =
            // 4.55, so 4 columns.
            columns = (int) ((parentView.getWidth() - layoutMargin * 2) / (gridWidth + padding * 2));
            // A container narrower than one cell would give 0 columns, which is raised to 1.
            columns = Math.max(1, columns);
            // With fewer apps than columns, the count shrinks to the number of apps. Example: 2
            // apps against 4 columns gives 2 columns with the spare room spread evenly. A single
            // app stretches its one column instead.
            if (columns * gridWidth < parentView.getWidth() && applications != null && applications.size() < columns) {
                columns = applications.size();
                if (applications.size() == 1) {
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                } else {
                    gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                }
            } else {
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            }

            // Column width uses padding_large, not the padding_medium used to count columns above.
            int width = (int) (this.gridWidth + this.getContext().getResources().getDimension(R.dimen.padding_large) * 2);
            gridView.setColumnWidth(width);
            gridView.setNumColumns(columns);
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);

            parentView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        } catch (Exception e) {
            Utility.logError("onGlobalLayout", "AppsPageFragment", e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Does nothing until setClickListener has been called; errors from the listener are logged
        // rather than thrown.
        try {
            if (clickListener != null)
                clickListener.onAppClick((KidsApplication) parent
                        .getItemAtPosition(position), this);
        } catch (Exception e) {
            Utility.logError("onItemClick", "AppsPageFragment", e);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        try {
            if (clickListener != null)
                clickListener
                        .onAppLongClick((KidsApplication) parent.getItemAtPosition(position),
                                this);
        } catch (Exception e) {
            Utility.logError("onItemLongClick", "AppsPageFragment", e);
        }
        // Returning true consumes the long press even without a listener, so no click follows it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // getCount is the adapter size, but getChildAt only covers cells currently on screen,
            // so positions beyond them return null and are skipped.
            int count = gridView.getCount();
            for (int i = 0; i < count; i++) {
                if (gridView.getChildAt(i) != null
                        && gridView.getChildAt(i).getTag() != null) {
                    AppsAdapter.ViewWrapper vw = (AppsAdapter.ViewWrapper) gridView.getChildAt(i).getTag();
                    vw.releaseImage();
                }

            }
            // freeMemory only reads a value; gc is a request that the runtime may ignore.
            Runtime.getRuntime().freeMemory();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Utility.logError("onPause", "AppsPageFragment", e);
        }
    }

    @Override
    public void onViewStateRestored(Bundle instanceState) {
        try {
            super.onViewStateRestored(instanceState);
            // Reapplies the count computed by the last onGlobalLayout pass after the view's state
            // comes back.
            gridView.setNumColumns(columns);
        } catch (Exception e) {
            Utility.logError("onViewStateRestored", "AppsPageFragment", e);
        }
    }

    // Nothing is saved and the super implementation is skipped
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setCategory(Category category) {
        this.category = category;
        // Before onCreateView has run the grid does not exist, so only the field is set and
        // onCreateView does the binding.
        if (gridView != null)
            setApplications(category.getKidsApplications());
    }

    /**
     * Needs an attached activity and a created view, because it uses both. Each call makes a fresh
     * adapter and registers the layout listener again, so the column count is recomputed for the
     * new list's size. selectedIndex is never changed in this class, so the adapter always gets
     * position 0.
     */
    public void setApplications(List<KidsApplication> applications) {
        this.applications = applications;
        adapter = new AppsAdapter(activity.getApplicationContext(), applications, gridWidth);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setPosition(selectedIndex);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The page itself is passed along with the app, so one listener can serve several pages.
     */
    public interface AppClickListener {
        public void onAppLongClick(KidsApplication application, AppsPageFragment page);

        public void onAppClick(KidsApplication application, AppsPageFragment page);
    }

    private AppClickListener clickListener;

    public void setClickListener(AppClickListener listener) {
        this.clickListener = listener;
    }
}
