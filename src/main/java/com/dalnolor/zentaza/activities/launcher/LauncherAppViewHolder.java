/*
 * Binds one KidsApplication into a launcher grid cell. The title gets the app's label and the
 * user's font size, and once a color scheme is set in theme it also gets a text color and a
 * shadow. The icon is loaded through Glide with the disk cache turned off, and the icon view is
 * resized to a square taken from the icon-size setting. Any failure is reported rather than
 * thrown, so one bad item does not stop the others from binding.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;

class LauncherAppViewHolder extends RecyclerView.ViewHolder {
    View itemView;
    /**
     * Set from outside before bindApp is called; while it is null, bindApp leaves the title's
     * color and shadow as they are.
     */
    AppColorScheme theme;

    public LauncherAppViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Picks the title color from the user's text color setting. The auto value returns the
     * scheme's own text color, the dark value reads textColorPrimary from AppTheme, and any other
     * value reads textColorPrimaryInverse. Black is returned if the lookup throws.
     */
    private int getTextColor(Context context,AppColorScheme theme) {
        int textColor = Color.BLACK;
        try {
            Resources res = context.getResources();
            String colorStyle = Utility.getAppTitleTextColorStyle(context);
            if (colorStyle.equals(res.getString(R.string.app_title_text_color_auto)))
                return theme.getTextColor();
            int attrId = android.R.attr.textColorPrimaryInverse;
            if (colorStyle.equals(res.getString(R.string.app_title_text_color_dark)))
                attrId = android.R.attr.textColorPrimary;
            TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{attrId});
            textColor = a.getColor(0, Color.BLACK);
            a.recycle();
        } catch (Exception e) {
            Utility.logError("getTextCOlor", "LauncherAdapter", e);
        }
        return textColor;
    }

    public void bindApp(KidsApplication app) {
        try {
            TextView title = (TextView) itemView.findViewById(R.id.app_item_txt_name);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.app_item_img);
            if (title != null) {
                title.setText(app.getDisplayLabel());
                title.setTextSize(Utility.getFontSize(title.getContext()));
                if (theme != null) {
                    title.setTextColor(getTextColor(itemView.getContext(),theme));
                    title.setShadowLayer(4, -1, 1, theme.getComplementColor());
                }

                // The icon load sits inside the title check, so a cell without a title view gets
                // no icon. The model object itself is the Glide source, and nothing is read from
                // or written to Glide's disk cache.
                Glide.with(itemView.getContext()).load(app).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(
                        ((ImageView) itemView.findViewById(R.id.app_item_img))

                );
            }
            if (imageView != null) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int appSize = Utility.getAppIconSize(imageView.getContext());

                Resources r = imageView.getContext().getResources();
                android.util.DisplayMetrics metrics = r.getDisplayMetrics();
                // The setting is in dp and is scaled by screen density, then truncated to int. For
                // example, 48 at density 2.0 gives 96 px for both width and height.
                appSize = (int) (((float) appSize) * metrics.density);
                layoutParams.height = appSize;
                layoutParams.width = appSize;
                imageView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Utility.reportException("setKidsApplication", "LauncherAdapter", e, true);
        }

    }
}
