/*
 * Binds a KidsApplication to a launcher grid cell: label text, font size, a text color that
 * depends on the palette and the title color setting, the icon loaded through Glide, and the icon
 * size scaled by screen density. Any exception while binding is reported and the cell keeps
 * whatever state it reached.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

class KidsApplicationHolder extends RecyclerView.ViewHolder {
    View rootView;
    /**
     * Set by the adapter before bind; when null, the label keeps the layout's color.
     */
    WallpaperPalette palette;
    public KidsApplicationHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public void bind(KidsApplication kidsApplication) {
         try {
             TextView txtview = rootView.findViewById(R.id.app_item_txt_name);
             ImageView imageview = rootView.findViewById(R.id.app_item_img);
             // Label and icon loading happen only when the label view exists; the icon sizing
             // below is checked on its own.
             if (txtview != null) {

                 txtview.setText(kidsApplication.getDisplayLabel());
                 txtview.setTextSize(Utility.getFontSize(txtview.getContext()));
                 if(palette !=null) {
                     txtview.setTextColor(getTextColor(rootView.getContext(), palette));
                 }
                 // Glide's disk cache is skipped for these icons.
                 Glide.with(rootView.getContext())
                         .load(kidsApplication)
                                 .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                 .into((ImageView) rootView.findViewById(R.id.app_item_img));
             }
             if(imageview !=null){
                 ViewGroup.LayoutParams layoutParams =
                         imageview.getLayoutParams();
                 Context context =
                         imageview.getContext();
                 // For example, an icon size of 48 at density 2.0 gives 96 pixels, and the cast
                 // truncates any fraction.
                 float dp =
                         context.getResources().getDisplayMetrics().density;

                         layoutParams.width=layoutParams.height=
                                 (int) (Utility.getAppIconSize(context)*dp);

                 imageview.setLayoutParams(layoutParams);
             }
         }catch (Exception e){
             Utility.reportException("setKidsApplication", "LauncherAdapter", e, true);
         }
    }

    /**
     * The auto setting returns the field palette's dominant color, not the parameter's; dark picks
     * textColorPrimary from AppTheme and any other value picks textColorPrimaryInverse. An
     * exception or a missing attribute falls back to opaque black.
     */
    private int getTextColor(Context context, WallpaperPalette palette) {
        int sColor = 0xff000000;
        try {
            Resources res = context.getResources();
            String titleTextColor = Utility.getAppTitleTextColorStyle(context);

            if (titleTextColor.equals(res.getString(R.string.app_title_text_color_auto))) {
                return this.palette.getDominantColor();
            } else {

                int colorAttr = titleTextColor.equals(res.getString(R.string.app_title_text_color_dark)) ?
                        android.R.attr.textColorPrimary :
                        android.R.attr.textColorPrimaryInverse;
                TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{colorAttr});
                sColor = a.getColor(0, 0xff000000);
                // The TypedArray must be recycled after reading.
                a.recycle();
            }
        } catch (Exception e) {
            Utility.logError("getTextCOlor", "LauncherAdapter", e);
        }
        return sColor;

    }
}
