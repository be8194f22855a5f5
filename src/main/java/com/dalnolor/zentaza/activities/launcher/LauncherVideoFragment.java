/*
 * Shows the user's videos in a swipeable pager of thumbnail grids and themes the screen from the
 * view model's colour scheme. On each resume, refreshVideos asks the media reader for videos and
 * builds a new VideoPagerAdapter. That adapter waits for the first global layout and then runs
 * InitiatePagerTask. The task measures contentArea, works out how many thumbnails fit per page and
 * makes one VideoPage range per screenful. Each VideoPageFragment holds the full media list and
 * shows only its range in a GridView. Tapping a thumbnail hands the video's path to an external
 * player package.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.model.MediaInfo;
import com.dalnolor.zentaza.firebase.model.VideoPage;
import com.dalnolor.zentaza.view.PendingImageView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Pager fragment for the video tab: it lists media from app.insets.MediaInfoReader and splits it into
 * pages sized to fit the content area.
 */
public class LauncherVideoFragment extends LauncherFragment implements ViewPager.OnPageChangeListener, tabs.TabFragment {

    /**
     * Generated view binding for the video layout, set in onCreateView and read by the pager
     * adapter, its task and applyTheme.
     */
    private databinding.LauncherVideoBinding binding;
    private VideoLauncherThemer videoThemer;

    /**
     * Menu creation, selection and preparation are all delegated to components, so menu behaviour
     * lives in LaunchMenuComponent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        this.components.inflateMenu(menuInflater, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);

        this.binding = databinding.LauncherVideoBinding.inflate(layoutInflater, viewGroup, false);
        // The wallpaper, videoThemer and menu components are observers of this lifecycle, so they
        // follow the fragment's view state.
        Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();

        // The view model is scoped to this fragment, and its colour scheme drives applyTheme.
        LauncherViewModel launcherVideoViewModel = this.viewModel = new androidx.lifecycle.ViewModelProvider(this).get(LauncherViewModel.class);
        // videoThemer has to exist before the theme observer is registered below, because
        // applyTheme forwards each theme change to it.
        this.videoThemer = new VideoLauncherThemer(this.binding, launcherVideoViewModel, getLifecycle(), requireContext());
        this.wallpaper = new LauncherWallpaper(this.binding, getLauncherActivity(), this.viewModel);
        // The menu component is built on the activity's binding rather than this fragment's, so it
        // works on the activity's views.
        this.components = new LaunchMenuComponent(this.getLauncherActivity().binding, this.viewModel, getLifecycle(), getLauncherActivity());

        lifecycle.addObserver(this.wallpaper);
        lifecycle.addObserver(this.videoThemer);
        lifecycle.addObserver(this.components);

        // Observing through the view lifecycle owner drops the observer when the view is
        // destroyed, so applyTheme never touches a stale binding.
        this.viewModel.getColorScheme().observe(getViewLifecycleOwner(), colors -> this.applyTheme(colors));

        // Page changes are reported to onPageSelected, which keeps the page indicator in step.
        this.binding.viewPager.addOnPageChangeListener(this);

        return this.binding.getRoot();
    }

    @Override
    public void onStart() {
        // Marks the launcher visible again. openVideo clears it before handing a video to the player
        // app.
        GlobalDataHolder.setLauncherVisible(true);
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return this.components.handleMenuItem(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.components.prepareMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshVideos();
    }

    /**
     * Public so the screen can be reloaded from outside as well as from onResume.
     */
    public void refreshVideos() {
        // Nothing loads until Utility is initialized. Any failure is logged and leaves the current
        // pager contents in place.
        try {
            if (!Utility.isInitialized())
                return;

            loadVideos();

        } catch (Exception e) {
            Utility.logError("LauncherVideoFragment_onResume", "LauncherVideoFragment", e);
        }
    }

    /**
     * Builds a fresh reader on every call. An empty video list clears the adapter and shows
     * emptyView. Otherwise a new adapter replaces the old one, and its constructor arranges the
     * page split after the next layout.
     */
    private void loadVideos() {
        try {
            app.insets.MediaInfoReader loader = new app.insets.MediaInfoReader(getAppContext());
            if (loader.getVideos().size() == 0) {

                this.binding.viewPager.setAdapter(null);
                this.binding.emptyView.setVisibility(View.VISIBLE);

            } else {
                this.binding.emptyView.setVisibility(View.GONE);

                VideoPagerAdapter pagerAdapter = new VideoPagerAdapter(loader.getVideos(), getChildFragmentManager());
                this.binding.viewPager.setAdapter(pagerAdapter);
            }
        } catch (Exception e) {
            // Only an exception with exactly this message (case ignored) is handled. It sends
            // navigation back to the stored page index and opens the player package's launch
            // intent, or shows a toast asking the user to open it manually if no such intent
            // exists. Any other exception is swallowed here.
            if (e.getMessage().equalsIgnoreCase("Setup KVP before requesting content")) {
                getLauncherActivity().selectNavigationItem(GlobalDataHolder.getPageIndex());
                Intent launchIntent = getLauncherActivity().getPackageManager().getLaunchIntentForPackage("com.dalnolor.kidsvideoplayer");
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }else {
                    Toast.makeText(getAppContext(),R.string.openKvpManaully, Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onTabHidden() {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Keeps the dot indicator on the selected page.
     */
    @Override
    public void onPageSelected(int i) {
        this.binding.pageIndicator.setCurrentPage(i);
    }

    /**
     * Spreads one colour scheme over the status bar, the themer, resultData, the empty-state text
     * and icon tint, and finally the activity itself.
     */
    private void applyTheme(AppColorScheme videoThemeColors) {
        Window window = getLauncherActivity().getWindow();
        // Android applies setStatusBarColor only when this window flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(videoThemeColors.getDarkerColor());
        this.videoThemer.applyTheme(new LauncherTheme(videoThemeColors.palette));
        resultData.setValue(videoThemeColors);
        int invertColor = videoThemeColors.invertColor(videoThemeColors.getTextColor());
        // Checked state gets the inverted text colour, and every other state gets that colour
        // passed through darken with 0.75. The empty state set matches anything, so it must stay
        // last.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{invertColor, AppColorScheme.darken(videoThemeColors.invertColor(videoThemeColors.getTextColor()), 0.75f)});
        this.binding.emptyView.setTextColor(invertColor);
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this.binding.emptyView, colorStateList);
        getLauncherActivity().applyTheme(videoThemeColors);

    }

    /**
     * Splits the media list into pages only after the pager has been laid out, because page size
     * depends on the measured content area.
     */
    private  class VideoPagerAdapter  extends androidx.fragment.app.FragmentStatePagerAdapter implements ViewTreeObserver.OnGlobalLayoutListener{

        private  ArrayList<VideoPage> pages = new ArrayList<>();
        private ArrayList<MediaInfo> mediaList;
        /**
         * Until the task finishes, getCount reports 0 so the pager shows no pages.
         */
        private boolean dataReady =false;
        private InitiatePagerTask task;

        public VideoPagerAdapter(ArrayList<MediaInfo> mediaList, FragmentManager fm) {
            // Only the current page fragment is resumed, so only the visible grid runs onResume
            // and loads its slice.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mediaList = mediaList;

            binding.viewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);

        }

        @Override
        public int getCount() {
            return dataReady ? pages.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged recreate all page fragments, so
            // clearing and refilling pages rebuilds the pager.
            return POSITION_NONE;
        }

        public VideoPage getPage(int position) {
            return pages.get(position);
        }

        @Override
        public  androidx.fragment.app.Fragment getItem(int position) {
            // Each page gets the whole list plus its range, and the fragment cuts its own slice in
            // onResume.
            return VideoPageFragment.newInstance(getPage(position), mediaList);
        }


        /**
         * Runs once. The listener removes itself after starting the task, so later layouts don't
         * recompute pages.
         */
        @Override
        public void onGlobalLayout() {

            task = (InitiatePagerTask) new InitiatePagerTask().execute();
            binding.viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        }

        /**
         * Turns the measured content area into a list of VideoPage index ranges on a background
         * thread, then publishes them on the UI thread.
         */
        public class InitiatePagerTask extends AsyncTask<Void,Void,ArrayList<VideoPage>>{

            int pagesPerScreen;

            float thumbSize;
            int maxRows;
            int maxCols;

            @Override
            protected  ArrayList<VideoPage> doInBackground(Void... params) {
                ArrayList<VideoPage> result = new ArrayList<>();
                try{
                ArrayList<MediaInfo> items = mediaList;
                // Example: if the default thumbnail value parses to 100 at density 2 with a
                // video_margin of 8px, the cell is 200 + 16 = 216px. A 1000×700 area then gives 4
                // columns, 3 rows and 12 items per page.
                int thumbSize = Integer.parseInt(KidsLauncher.getInstance().getString(R.string.preference_video_thumbail_default_value2));
                this.thumbSize = (int)(thumbSize * KidsLauncher.getInstance().getResources().getDisplayMetrics().density);

                float iconAreaHeight = binding.contentArea.getMeasuredHeight();
                float iconAreaWidth = binding.contentArea.getMeasuredWidth();
                float cellPadding = KidsLauncher.getInstance().getResources().getDimension(R.dimen.video_margin);
                this.thumbSize += 2 * cellPadding;
                // Clamped to at least 1, so a tiny or unmeasured area still yields one cell per
                // page and the division below never divides by zero.
                maxCols = Math.max(1, (int)(iconAreaWidth / this.thumbSize));
                maxRows = Math.max(1, (int)(iconAreaHeight / this.thumbSize));
                pagesPerScreen = maxCols * maxRows;


                if(isCancelled())
                    return result;
                // A list that fits on one screen gets a single page, whose range may run past the
                // list end. The fragment clamps it when slicing.
                if( items.size() <=pagesPerScreen ){
                    VideoPage page = new VideoPage(0,pagesPerScreen-1);
                    page.maxRows = maxRows;
                    page.maxCols =  maxCols;
                    page.thumbSize = this.thumbSize;
                    result.add(page);
                }
                else {
                    // With 12 per page and 30 items, ceil(30/12) = 3 pages with ranges 0–11, 12–23
                    // and 24–35. The last one is clamped to 24–29 in VideoPageFragment.onResume.
                    int pages = (int) Math.ceil((float) items.size() / pagesPerScreen);
                    for (int i = 0; i < pages; i++) {
                        VideoPage page = new VideoPage(i * pagesPerScreen, ((i + 1) * pagesPerScreen) - 1);
                        page.maxRows = maxRows;
                        page.maxCols =  maxCols;
                        page.thumbSize = this.thumbSize;
                        result.add(page);
                    }
                }
            } catch (Exception e) {
                Utility.logError("InitiatePagerTask ", "LauncherVideoFragment", e);
            }

                return result;
            }



            @Override
            protected void onPostExecute(ArrayList<VideoPage> pages) {
                super.onPostExecute(pages);
                // Clears the adapter's reference once the task has finished.
                task = null;

                if(isCancelled() || pages==null )
                    return;
                VideoPagerAdapter.this.pages.addAll(pages);
                // dataReady must be set before notifyDataSetChanged so getCount reports the new
                // pages.
                dataReady = true;
                VideoPagerAdapter.this.notifyDataSetChanged();
                binding.emptyView.setVisibility(VideoPagerAdapter.this.pages.size() == 0 ? View.VISIBLE : View.GONE);
                binding.loadingView.setVisibility(View.GONE);
                binding.pageIndicator.setNumberOfPages(VideoPagerAdapter.this.pages.size());
                // A single page hides the indicator.
                binding.pageIndicator.setVisibility(VideoPagerAdapter.this.pages.size() <= 1 ? View.GONE : View.VISIBLE);
                // The offscreen limit equals the page count, so every page fragment is kept alive
                // once created.
                binding.viewPager.setOffscreenPageLimit(VideoPagerAdapter.this.pages.size());
            }

            /**
             * Runs on the UI thread before doInBackground and empties the pager so stale pages
             * aren't shown while ranges are recomputed.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                VideoPagerAdapter.this.pages.clear();
                dataReady = false;
                VideoPagerAdapter.this.notifyDataSetChanged();

            }

        }

    }

    /**
     * One pager page. It holds the full media list and a VideoPage range, and binds only that
     * range into its grid on resume.
     */
    public static class VideoPageFragment extends Fragment implements AdapterView.OnItemClickListener {

        private VideoPage page;
        private ArrayList<MediaInfo> mediaList;
        private GridView grid;
        private VideoGridAdapter adapter;

        /**
         * The framework re-creates fragments through a public no-argument constructor, and this
         * one starts with an empty media list.
         */
        public  VideoPageFragment () {
            this(new ArrayList<>());

        }

        public VideoPageFragment(ArrayList<MediaInfo> mediaList)  {
            this.mediaList = mediaList;

        }

        public static VideoPageFragment newInstance(VideoPage page, ArrayList<MediaInfo> mediaList){

            VideoPageFragment result = new VideoPageFragment(mediaList);
            result.setPage(page);
            return result;

        }

        public void setPage(VideoPage page) {
            this.page = page;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The grid exists by now because onCreateView ran first. The adapter starts with the
            // full list until onResume swaps in the page's slice.
            adapter =  new VideoGridAdapter(getActivity(), mediaList);
            grid.setAdapter(adapter);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The instance is retained across configuration changes, so page and mediaList
            // normally survive without the bundle.
            setRetainInstance(true);
            // The bundle is consulted only when page wasn't already kept by retention. The key
            // must match onSaveInstanceState.
            if(savedInstanceState!=null && page==null){

                page = (VideoPage)savedInstanceState.getSerializable("videoPage");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.video_fragment, container, false);
            grid = view.findViewById(R.id.all_apps);
            grid.setVerticalScrollBarEnabled(false);
            grid.setOnItemClickListener(this);

            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("videoPage", page);
        }


        /**
         * Taps are handled by the click listener set on each cell's contentView in getView
         * instead.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // NoOp
        }




        /**
         * Grid adapter that binds MediaInfo cells using a view-holder cached in each row's tag.
         * getCount and getView read this class's mediaList, so setMediaList changes what is shown.
         */
        private class VideoGridAdapter extends ArrayAdapter<MediaInfo> {



            private ArrayList<MediaInfo> mediaList;
            private float thumbSize;


            public  class ViewHolder {
                PendingImageView thumbnailView;
                TextView durationView;
                TextView titleView;
                TextView channelView;
                View contentView;

            }

            public float getThumbSize() {
                return thumbSize;
            }

            public void setMediaList(ArrayList<MediaInfo> mediaList) {
                this.mediaList = mediaList;
                notifyDataSetChanged();
            }

            public void setThumbSize(float thumbSize) {
                this.thumbSize = thumbSize;
            }

            public VideoGridAdapter(Context context, ArrayList<MediaInfo> mediaList) {
                super(context, 0, mediaList);

                this.mediaList = mediaList;

            }

            @Override
            public int getCount() {
                return mediaList != null ? mediaList.size() : 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHolder holder;
                View rowView;
                // A new row is inflated only when no recycled view is offered, and its child views
                // are cached in the tag for reuse.
                if (convertView == null)
                {
                    holder = new ViewHolder();

                    rowView = getActivity().getLayoutInflater().inflate(R.layout.video_gridview, parent, false);
                    holder.thumbnailView = rowView.findViewById(R.id.videoImg);
                    holder.durationView = rowView.findViewById(R.id.tvDuration);
                    holder.titleView = rowView.findViewById(R.id.tvTitle);
                    holder.channelView = rowView.findViewById(R.id.tvIsChannel);
                    holder.contentView = rowView.findViewById(R.id.content);
                    rowView.setTag(holder);
                }
                else
                {
                    //Recycle existing view
                    rowView = convertView;
                    holder = (ViewHolder) rowView.getTag();
                }
                // For mediaType 0, thumbnail_url holds Base64 image bytes decoded at one-eighth
                // scale, so an 800×480 image becomes 100×60. Other types load thumbnail_url
                // through Glide. A null value or undecodable bytes fall back to the video_icon
                // drawable.
                if (mediaList.get(position).thumbnail_url != null) {
                    if (mediaList.get(position).mediaType == 0) {
                        byte[] decodedString =
                                Base64.decode(mediaList.get(position).thumbnail_url, Base64.NO_WRAP);
                        ByteArrayInputStream is = new ByteArrayInputStream(decodedString);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
                        if (bmp != null)
                            holder.thumbnailView.setImageBitmap(bmp);
                        else
                            Glide.with(getActivity()).load(R.drawable.video_icon).into(holder.thumbnailView);

                    } else {
                        Glide.with(getActivity()).load(mediaList.get(position).thumbnail_url).into(holder.thumbnailView);
                    }
                }
                else
                {
                    Glide.with(getActivity()).load(R.drawable.video_icon).into(holder.thumbnailView);
                }

                if(mediaList.get(position).title !=null)
                holder.titleView.setText(mediaList.get(position).title);
                else
                    holder.titleView.setText("");

                if(mediaList.get(position).mediaType == 6)
                    holder.channelView.setVisibility(View.VISIBLE);
                else
                    holder.channelView.setVisibility(View.GONE);

                // A duration of 0 leaves the label blank. Any other value is shown as the raw
                // number.
                if(mediaList.get(position).duration!=0L)
                holder.durationView.setText(String.valueOf(mediaList.get(position).duration));
                else
                    holder.durationView.setText("");

                // Without a path, the cell gets no click listener and a toast appears each time
                // that row is bound.
                if(mediaList.get(position).path!=null)
                holder.contentView.setOnClickListener(v -> VideoGridAdapter.this.openVideo(position,v));
                else {
                    holder.contentView.setOnClickListener(null);
                    Toast.makeText(getActivity().getApplicationContext(),getActivity().getResources().getString(R.string.error_video),Toast.LENGTH_LONG).show();
                }


                // Each cell is forced to a square of thumbSize. That size stays 0 until onResume
                // copies it from the page.
                ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
                params.width = (int) thumbSize;
                params.height = (int) thumbSize;
                holder.contentView.setLayoutParams(params);

                return rowView;
            }

            /**
             * Clears the launcher-visible flag, which onStart sets again, then sends ACTION_SEND
             * with the item's path as the "path" extra to the player package in a new task.
             */
            private void openVideo(int position, View v) {
                GlobalDataHolder.setLauncherVisible(false);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.dalnolor.kidsvideoplayer");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", mediaList.get(position).path);

                VideoPageFragment.this.startActivity(intent);
            }
        }

        @Override
        public void onResume() {

            super.onResume();

            // Column count is capped by the full list size, so 3 videos with maxCols 4 give 3
            // columns.
            grid.setNumColumns(Math.min(page.maxCols,mediaList.size()));
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            float size = page.thumbSize;
            // Column width and cell size are updated only when the page's size differs from the
            // adapter's current one.
            if (adapter.getThumbSize() != size) {
                adapter.setThumbSize(size);
                grid.setColumnWidth((int) size);
            }
            try{
                // The end index is inclusive, hence the +1, and is clamped to the list size. If
                // slicing fails, the error is logged and the grid keeps the list it already had.
                ArrayList<MediaInfo> imageList = new ArrayList(mediaList.subList(page.startIndex, page.endIndex < mediaList.size() ? page.endIndex + 1 : mediaList.size()));

                adapter.setMediaList(imageList);
            }catch (Exception e) {
                Utility.logError("onResume_VideoFragment", "LauncherVideoFragment", e);
            }
        }
    }
}
