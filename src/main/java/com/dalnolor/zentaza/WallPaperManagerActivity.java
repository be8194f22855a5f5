/*
 * Shows wallpaper categories with rows of thumbnails and lets a premium user pick one, choose an
 * image from a gallery app, or turn the wallpaper off. onCreate builds a ConcatAdapter of the
 * category list plus an optional custom row, loads the categories on a background executor, and
 * posts the result back to the RecyclerView. Every choice goes through runIfPremium, which shows
 * non-premium users an upgrade sheet. For premium users it either downloads the chosen image in
 * the background or runs the gallery pick (request 500) followed by the crop (request 501). Each
 * successful path stores the wallpaper URI, category and id through Utility and finishes the
 * activity.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;
import com.dalnolor.zentaza.wallpaper.CropWallpaper;
import com.dalnolor.zentaza.wallpaper.KPWallpaperCategory;
import com.dalnolor.zentaza.wallpaper.Wallpaper;


import permissions.PackageGrants;

import app.concurrent.WallpaperManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallPaperManagerActivity extends AppCompatActivity {

    private WallPaperManagerActivity.WallPaperCategoryAdapter categoryAdapter;
    private RecyclerView wallpaperCategories;
    private WallPaperManagerActivity.CustomItemAdapter customAdapter;
    private View progressView;

    private Context getActivityContext(){
        return this;
    }

    /**
     * Resets to WallpaperManager's default background URI with the disabled mode and id -1, then
     * closes the activity. It is reached only through runIfPremium.
     */
    private void disableWallpaper() {
        Utility.setWallpaperUri(getActivityContext(), WallpaperManager.DEFAULT_BACKGROUND_URI);
        Utility.setWallpaperCategory(getActivityContext(), WallpaperManager.DISABLED_MODE);
        Utility.setWallpaperId(getActivityContext(), -1);
        Utility.trackPageView("/WallpaperDisabledv2", getActivityContext());
        finish();
    }


    private void onDisableClick(View v) {
        // runIfPremium returns false only when it has shown the upgrade sheet, so the paywall
        // event is logged just for taps by non-premium users.
        if (!runIfPremium(this::disableWallpaper)) {
            Utility.logEvent("KPWallPaywallD");
        }
    }

    /**
     * Asks through ACTION_GET_CONTENT for an image that is on the device. When some activity can
     * answer, each resolving package is passed to PackageGrants.grant and the picker starts with
     * request code 500. When none resolves, a toast is shown and nothing starts. The page view is
     * tracked in both cases.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Passed to ZentaZaService.addToWhiteList before the query, whether or not that package
        // resolves the intent.
        ZentaZaService.addToWhiteList("com.cooliris.media");
        PackageManager packageManager = getActivityContext().getPackageManager();
        List activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            Iterator<ResolveInfo> iterator = activities.iterator();
            while (iterator.hasNext()) {
                // A failed grant for one package is ignored, so the remaining packages still get
                // theirs and the picker still starts.
                try {
                    PackageGrants.grant(getActivityContext(), iterator.next().activityInfo.packageName, 5);
                } catch (Exception se) {
                }
            }
            startActivityForResult(intent, 500);

        } else {
            try {
                Toast.makeText(getActivityContext().getApplicationContext(), R.string.main_e_wallpaper_app,
                        Toast.LENGTH_LONG).show();
            } catch (Exception se) {
            }
        }
        Utility.trackPageView("/GalleryWallpaperScreenv2", getActivityContext());
    }

    private void onGalleryClick(View v) {
        if (!runIfPremium(this::pickFromGallery)) {
            Utility.logEvent("KPWallPaywallG");
        }
    }

    /**
     * Runs on the UI thread through post. The list is submitted before the adapter is attached, a
     * finishing activity is left untouched, and exceptions are swallowed.
     */
    private void applyCategories(List<KPWallpaperCategory> categories,
            ConcatAdapter adapter) {
        try {
            if (!this.isFinishing()) {
                categoryAdapter.submitList(categories);
                wallpaperCategories.setAdapter(adapter);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Called from the loader executor, where WallpaperManager.getCategories may block. With no
     * categories the RecyclerView gets the ConcatAdapter alone, so only the custom row appears,
     * unless that row is hidden.
     */
    private void loadCategories(ConcatAdapter adapter) {
        final List<KPWallpaperCategory> categories = WallpaperManager.getCategories(
                getApplicationContext());
        if (categories == null) {
            // this runs off the UI thread, which may not touch the view: posted like the branch below
            wallpaperCategories.post(() -> wallpaperCategories.setAdapter(adapter));
            return;
        }
        wallpaperCategories.post(() -> applyCategories(categories, adapter));

    }

    /**
     * Shows the progress view on the UI thread, then downloads on a new single-thread executor.
     * Calling shutdown() right after execute lets the queued download finish and then frees the
     * thread.
     */
    private void startDownload(Wallpaper wallpaper, KPWallpaperCategory category) {
        setProgressVisible(true);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                () -> downloadInBackground(wallpaper, category));
        executor.shutdown();
    }

    /**
     * Runs on the UI thread. On success it logs an event built from the category and wallpaper ids
     * joined with no separator, stores the image, category, id and current time, and finishes. On
     * failure it keeps the screen open and shows an error toast.
     */
    private void onDownloadFinished(Boolean result, KPWallpaperCategory category, Wallpaper wallpaper) {
        setProgressVisible(false);

        if (result) {
            Utility.logEvent("KPWallSet" + category.getId() + wallpaper.getId());

            Utility.setWallpaperUri(getApplicationContext(), wallpaper.getImage());
            Utility.setWallpaperCategory(getApplicationContext(), category.getId());
            Utility.setWallpaperId(getApplicationContext(), wallpaper.getId());
            Utility.setWallpaperSetTime(getApplicationContext(), System.currentTimeMillis());
            finish();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.privacyPolicy_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Download callback that hands the result to the UI thread. It returns Unit on both paths.
     */
    private kotlin.Unit handleDownloadResult(KPWallpaperCategory category,
            Wallpaper wallpaper, Boolean result,
            Uri imageData) {
        // A finishing activity drops the result, so no preferences are written and the progress
        // view is left as it is.
        if (this.isFinishing()) {
            return kotlin.Unit.INSTANCE;
        }
        this.runOnUiThread(
                () -> onDownloadFinished(result, category, wallpaper));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * handleDownloadResult moves the work to the UI thread with runOnUiThread, so the thread the
     * callback arrives on does not matter.
     */
    private void downloadInBackground(Wallpaper wallpaper, KPWallpaperCategory category) {
        WallpaperManager.loadWallpaperImage(getApplicationContext(), wallpaper,
                (result, imageData) -> handleDownloadResult(category, wallpaper, result,
                        imageData));
    }

    /**
     * For a premium user, runs the action synchronously and returns true. Otherwise it shows the
     * upgrade sheet tagged WPA and returns false without running the action, and callers use that
     * false to log their paywall event.
     */
    private boolean runIfPremium(Runnable runnable) {
        if (!Utility.isPremium(this)) {
            final PremiumBottomSheetDialog upgradeDialog = PremiumBottomSheetDialog.Companion.create(
                    R.drawable.timer_pitch, getString(R.string.interface_customization),
                    getString(R.string.interface_customization_detail), "WPA", true, true);
            // Display the upgrade dialog
            upgradeDialog.show(getSupportFragmentManager(), "WPA");
            // stop further processing
            return false;
        } else {
            runnable.run();
            return true;

        }
    }

    private void onWallpaperSelected(KPWallpaperCategory category, Wallpaper wallpaper) {

        // The download starts only for premium users, and other users trigger a paywall event
        // named with the category and wallpaper ids.
        if (!runIfPremium(() -> startDownload(wallpaper, category))) {
            Utility.logEvent("KPWallPaywall" + category.getId() + wallpaper.getId());

        }
    }

    private void setProgressVisible(boolean value) {
        progressView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Chains the gallery pick (request 500) into CropWallpaper (request 501) and then applies the
     * cropped file. Any other request code or a result that is not OK falls through with no
     * change.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            final Context context = getApplicationContext();
            switch (requestCode) {
                case 500:
                    if (resultCode == RESULT_OK) {
                        Intent cropIntent = new Intent(context, CropWallpaper.class);
                        cropIntent.setAction(Intent.ACTION_SEND);
                        // The picked image's content URI is forwarded as EXTRA_STREAM, and a null
                        // data intent throws and is logged by the catch below.
                        cropIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
                        startActivityForResult(cropIntent, 501);
                        return;
                    }
                    break;
                case 501:
                    if (resultCode == RESULT_OK) {
                        // The crop screen returns a file path string, which is turned into a file
                        // URI before it is stored. Setting the category to null and the id to -1
                        // marks a custom image, and a missing path leaves the activity open.
                        String bitmapUri = data.getStringExtra("bitmapFile");
                        if (resultCode == RESULT_OK && null != bitmapUri) {
                            Utility.setWallpaperUri(context,
                                    Uri.fromFile(new File(
                                            bitmapUri)).toString());
                            Utility.setWallpaperCategory(getActivityContext(), null);
                            Utility.setWallpaperId(getActivityContext(), -1);
                            finish();

                        }
                        break;

                    }

            }
        } catch (Exception ex) {
            Utility.logError("onActivityResult", "WPA", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaper_manager);

        // The layout's own top padding is captured once, so each inset pass sets the padding to
        // that base plus the system bar height instead of adding to it again. A base of 16 and a
        // bar of 24 give 40 on every pass.
        final int initialTop = findViewById(R.id.root).getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (view, insets) -> {
            final Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars());
            final int top = systemBars.top;
            view.setPadding(view.getPaddingLeft(),
                    initialTop + top,
                    view.getPaddingRight(),
                    view.getPaddingBottom());
            // Returning CONSUMED stops the insets from reaching the child views.
            return WindowInsetsCompat.CONSUMED;
        });

        wallpaperCategories = findViewById(
                R.id.wallpaper_categories);

        progressView = findViewById(R.id.progress);

        wallpaperCategories.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.keyline_4)));
        categoryAdapter = new WallPaperManagerActivity.WallPaperCategoryAdapter();
        // The listeners are set before the adapters are attached, because CustomItemAdapter wires
        // its clicks only when it creates its view.
        categoryAdapter.setOnCategoryPickListener(this::onWallpaperSelected);

        customAdapter = new WallPaperManagerActivity.CustomItemAdapter();
        customAdapter.setDisableClickListener(this::onDisableClick);
        customAdapter.setGalleryClickListener(this::onGalleryClick);

        // Categories come first. The custom row with the gallery and disable buttons follows
        // unless ZentaZaService hides it.
        final ConcatAdapter adapter = new ConcatAdapter();
        adapter.addAdapter(categoryAdapter);
        if (!ZentaZaService.isCustomWallpaperHidden()) {
            adapter.addAdapter(customAdapter);
        }
        // Categories load off the UI thread, and loadCategories attaches the adapter later through
        // post, so the list stays empty until then.
        final ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(() -> loadCategories(adapter));
        loader.shutdown();
        Utility.logEvent("KPWallpaper");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lists the categories, and each row owns a nested preview adapter whose picks are reported
     * together with the row's category.
     */
    private static class WallPaperCategoryAdapter extends
            ListAdapter<KPWallpaperCategory, WallPaperManagerActivity.CategoryHolder> {

        OnCategoryPickListener listener;

        protected WallPaperCategoryAdapter() {
            // Both checks compare titles alone, so DiffUtil treats two categories with equal
            // titles as the same item with unchanged contents.
            super(
                    new DiffUtil.ItemCallback<KPWallpaperCategory>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull KPWallpaperCategory oldItem,
                                @NonNull KPWallpaperCategory newItem) {
                            return oldItem.getTitle().equals(newItem.getTitle());
                        }

                        @Override
                        public boolean areContentsTheSame(@NonNull KPWallpaperCategory oldItem,
                                @NonNull KPWallpaperCategory newItem) {
                            return oldItem.getTitle().equals(newItem.getTitle());

                        }
                    });
        }

        /**
         * The position is read at click time, and getBindingAdapterPosition gives the position
         * within this adapter rather than within the ConcatAdapter. Nothing happens when no
         * listener is set.
         */
        private void onWallpaperPicked(WallPaperManagerActivity.CategoryHolder holder, Wallpaper wallpaper) {
            if (listener != null) {
                listener.onPick(getItem(holder.getBindingAdapterPosition()), wallpaper);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull WallPaperManagerActivity.CategoryHolder holder,
                int position) {
            holder.bindCategory(getItem(holder.getBindingAdapterPosition()));
            holder.previewAdapter.setOnWallpaperPickListener(
                    (wallpaper) -> onWallpaperPicked(holder, wallpaper));
        }

        @NonNull
        @Override
        public WallPaperManagerActivity.CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent,
                int viewType) {
            return new WallPaperManagerActivity.CategoryHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.kp_wallpaper_category_item, parent, false));
        }

        public void setOnCategoryPickListener(OnCategoryPickListener listener) {
            this.listener = listener;
        }

        private interface OnCategoryPickListener {

            void onPick(KPWallpaperCategory category, Wallpaper wallpaper);
        }
    }

    /**
     * Supplies exactly one row holding the gallery and disable buttons, with no data to bind.
     */
    private static class CustomItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        View.OnClickListener disableClickListener;
        View.OnClickListener galleryClickListener;

        public void setDisableClickListener(View.OnClickListener disableClickListener) {
            this.disableClickListener = disableClickListener;
        }

        public void setGalleryClickListener(View.OnClickListener galleryClickListener) {
            this.galleryClickListener = galleryClickListener;
        }
        @Override
        public int getItemCount() {
            return 1;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.kp_wallpaper_custom_item, parent, false);
            // The click listeners are read from the fields when the view is inflated, so setting
            // them after the row exists would not reach it.
            view.findViewById(R.id.button2).setOnClickListener(galleryClickListener);
            view.findViewById(R.id.disable_wallpaper).setOnClickListener(disableClickListener);

            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                int position) {

        }
    }


    /**
     * Lists the thumbnails of one category and reports the clicked wallpaper to its listener.
     */
    static class WallpaperPreviewAdapter extends
            ListAdapter<Wallpaper, WallPaperManagerActivity.WallpaperPreviewHolder> {

        OnWallpaperPickListener listener;

        protected WallpaperPreviewAdapter() {
            super(
                    new DiffUtil.ItemCallback<Wallpaper>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull Wallpaper oldItem,
                                @NonNull Wallpaper newItem) {
                            return oldItem.getThumb().equals(newItem.getThumb());
                        }

                        @Override
                        public boolean areContentsTheSame(@NonNull Wallpaper oldItem,
                                @NonNull Wallpaper newItem) {
                            return oldItem.getThumb().equals(newItem.getThumb());

                        }
                    });
        }

        /**
         * Looks up the item at click time and does nothing when no listener is set.
         */
        private void onPreviewClicked(WallPaperManagerActivity.WallpaperPreviewHolder holder,View v) {
            if (listener != null) {
                listener.onPick(getItem(holder.getBindingAdapterPosition()));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull WallPaperManagerActivity.WallpaperPreviewHolder holder,
                int position) {
            holder.bindWallpaper(getItem(holder.getBindingAdapterPosition()));
            holder.preview.setOnClickListener((v) -> onPreviewClicked(holder,v));
        }

        @NonNull
        @Override
        public WallPaperManagerActivity.WallpaperPreviewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType) {
            return new WallPaperManagerActivity.WallpaperPreviewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.wallpaper_preview_item, parent, false));
        }

        public void setOnWallpaperPickListener(OnWallpaperPickListener listener) {
            this.listener = listener;
        }

        private interface OnWallpaperPickListener {

            void onPick(Wallpaper wallpaper);
        }

    }

    static class WallpaperPreviewHolder extends RecyclerView.ViewHolder {

        ImageView preview;

        /**
         * The item layout's root must be an ImageView, because the view is cast to one directly.
         */
        public WallpaperPreviewHolder(@NonNull View itemView) {
            super(itemView);
            preview = (ImageView) itemView;
        }

        /**
         * Glide loads the thumbnail asynchronously and center-crops it to the view's bounds.
         */
        public void bindWallpaper(Wallpaper wallpaper) {
            Glide.with(preview.getContext())
                    .load(wallpaper.getThumb())
                    .centerCrop()
                    .into(preview);
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView previewList;
        WallpaperPreviewAdapter previewAdapter;

        /**
         * Each category row builds its preview list, its spacing and its own preview adapter once,
         * and reuses them on every later bind.
         */
        public CategoryHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(
                    R.id.wallpaper_category_title);
            previewList = itemView.findViewById(R.id.wallpaper_preview);
            previewList.addItemDecoration(new SpacingItemDecoration((int) itemView.getContext().getResources().getDimension(R.dimen.keyline_4)));

            previewAdapter = new WallPaperManagerActivity.WallpaperPreviewAdapter();
            previewList.setAdapter(previewAdapter);
        }

        public void bindCategory(KPWallpaperCategory category) {
            titleView.setText(category.getDefaultTitle());
            previewAdapter.submitList(category.getWallpapers());
        }
    }

}
