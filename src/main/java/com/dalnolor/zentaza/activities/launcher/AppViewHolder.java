/*
 * Fills one app item view with its label, a Glide-loaded icon, a title color and shadow taken from
 * the optional palette field, and an icon size from user settings.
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

class AppViewHolder extends RecyclerView.ViewHolder {
    View itemView;
    LauncherTheme palette;

    public AppViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Maps the title-color preference to a color. The auto value uses the palette's text color,
     * the dark value reads textColorPrimary from AppTheme, and any other value reads
     * textColorPrimaryInverse. Any exception leaves black.
     */
    private int resolveTextColor(Context context, LauncherTheme palette) {
        int textColor = Color.BLACK;
        try {
            Resources resources = context.getResources();
            String textColorPref = Utility.getAppTitleTextColorStyle(context);
            if (textColorPref.equals(resources.getString(R.string.app_title_text_color_auto))) {
                textColor = palette.getTextColor();
            } else {
                int titleTextColor = textColorPref.equals(resources.getString(R.string.app_title_text_color_dark)) ?
                        android.R.attr.textColorPrimary : android.R.attr.textColorPrimaryInverse;

                TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{titleTextColor});
                textColor = a.getColor(0, textColor);
                a.recycle();
            }
        } catch (Exception ex) {
            Utility.logError("getTextCOlor", "LauncherAdapter", ex);
        }
        return textColor;
    }

    public void bind(KidsApplication application) {
        try {
            TextView txtName = (TextView) itemView.findViewById(R.id.app_item_txt_name);
            ImageView imgApp = (ImageView) itemView.findViewById(R.id.app_item_img);

            if (null != txtName) {
                txtName.setText(application.getDisplayLabel());
                txtName.setTextSize(Utility.getFontSize(txtName.getContext()));
                // Color and shadow are applied only once palette has been assigned; otherwise the
                // view keeps whatever color it already had, which matters when holders are reused.
                if (palette != null) {
                    txtName.setTextColor(resolveTextColor(itemView.getContext(), palette));
                    txtName.setShadowLayer(4.0f, -1.0f, 1.0f, palette.getComplementColor());
                }
                // Disk caching is turned off for the icon, and this load runs only when the title
                // view exists.
                Glide.with(itemView.getContext())
                        .load(application)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into((ImageView) itemView.findViewById(R.id.app_item_img));

            }

            if (null != imgApp) {
                ViewGroup.LayoutParams params = imgApp.getLayoutParams();
                Context context = imgApp.getContext();
                float density = context.getResources().getDisplayMetrics().density;
                // The icon-size setting is scaled by screen density. For example, density 2.0 and
                // a size of 48 give 96 px for both width and height.
                params.width = params.height = (int) (density * Utility.getAppIconSize(context));
                imgApp.setLayoutParams(params);
            }
        } catch (Exception ex) {
            Utility.reportException("setKidsApplication", "LauncherAdapter", ex, true);
        }
    }
}
