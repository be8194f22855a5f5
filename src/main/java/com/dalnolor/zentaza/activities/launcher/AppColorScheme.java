/*
 * Builds a launcher colour set from a Palette taken from the wallpaper bitmap, working out each
 * colour only when first asked for and keeping it in a field, with -1 meaning not yet computed.
 * The base colour is the root: the darker and complement colours are derived from it through
 * darken and shiftHue. The text colour is picked from the swatches on its own. The constructor
 * only stores the palette, so no swatch work runs until a getter is called.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

public class AppColorScheme {
    Palette palette;
    int complementColor = -1;
    int textColor = -1;
    int baseColor = -1;
    int darkerColor = -1;
    AppColorScheme(Palette palette){
        this.palette = palette;
    }
    /**
     * Scales each RGB channel by fraction, rounds it, caps it at 255 and keeps alpha. For example,
     * 0xFF804020 at 0.75 gives red 96, green 48 and blue 24, which is 0xFF603018.
     */
    public static int darken(int color, float fraction) {
        final int alpha = Color.alpha(color);
        final int red = Math.round(Color.red(color) * fraction);
        final int green = Math.round(Color.green(color) * fraction);
        final int blue = Math.round(Color.blue(color) * fraction);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Returns the first argument that is not null, or null when every argument is null or none is
     * given.
     */
    static <T> T firstNonNull(T... values) {
        for (T val : values) {
            if (val != null) {
                return val;
            }
        }
        return null;
    }
    /**
     * Turns the hue half-way round the colour wheel, so hue 30 becomes 210 and hue 200 becomes 20.
     * HSVToColor(float[]) gives a fully opaque result, so the input alpha is dropped.
     */
    public int shiftHue(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        hsv[0] = (hsv[0] + 180) % 360;

        return Color.HSVToColor(hsv);

    }
    /**
     * Flips every bit and then forces full alpha. For example, 0xFF123456 becomes 0xFFEDCBA9.
     */
    public int invertColor(int color){
        return 0xFF000000 | ~color;
    }


    public int getDarkerColor() {
        if(darkerColor == -1){
            darkerColor = darken(getBaseColor(),0.75f);
        }
        return darkerColor;
    }

    public int getComplementColor() {
            if(complementColor == -1){
                complementColor = shiftHue(getBaseColor());
            }
            return complementColor;
    }

    public int getTextColor() {
        if(textColor == -1){
            // The text colour prefers dark vibrant, then muted, vibrant and dominant, and falls
            // back to black when the palette has none of them.
            Palette.Swatch textSwatch = firstNonNull(palette.getDarkVibrantSwatch(),
                                              palette.getMutedSwatch(),
                                              palette.getVibrantSwatch(),
                                              palette.getDominantSwatch());

            if(textSwatch!= null){
                textColor = textSwatch.getRgb();
            }
            else {
                textColor =Color.BLACK;
            }
        }
        return textColor;
    }

    public int getBaseColor() {
        if(baseColor == -1){
            // The base colour tries vibrant, muted and dark vibrant in that order. Failing those,
            // it uses the dominant swatch darkened to 75%, and after that a fixed opaque constant.
            Palette.Swatch baseSwatch = firstNonNull(palette.getVibrantSwatch(),
                    palette.getMutedSwatch(),
                    palette.getDarkVibrantSwatch());

            if(baseSwatch == null){
                if(palette.getDominantSwatch()!= null){
                    baseColor = darken(palette.getDominantSwatch().getRgb(),0.75f);
                }
                else {
                    baseColor = 0xFF039BE5;
                }
            }
            else {
                baseColor = baseSwatch.getRgb();
            }
        }
        return baseColor;
    }
    /**
     * Treats the text colour as dark when its relative luminance is below 0.5 on the 0 to 1 scale.
     */
    boolean hasDarkText(){
        return ColorUtils.calculateLuminance(getTextColor()) < 0.5;
    }
}
