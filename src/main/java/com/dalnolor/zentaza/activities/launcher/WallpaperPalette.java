/*
 * Derives launcher colours from a wallpaper Palette, computing each one lazily and caching it in a
 * field that starts at -1. The accent prefers the vibrant, muted and dark vibrant swatches, and
 * the dark colour is that accent scaled to 75%. A computed colour equal to -1, which is opaque
 * white as an ARGB int, is recomputed on each call.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.Color;

import androidx.palette.graphics.Palette;

public class WallpaperPalette {
    int fallbackColor = Color.WHITE;
    int dominantColor = -1;
    int accentColor = -1;
    int darkColor = -1;
    Palette palette;

    WallpaperPalette(Palette p) {
        palette = p;
    }

    public int getDarkColor() {
        if (darkColor == -1) {
            darkColor = scaleColor(getAccentColor(), 0.75f);
        }
        return darkColor;
    }

    public int getDominantColor() {
        if (dominantColor == -1) {
            Palette.Swatch swatch = firstNonNull(palette.getVibrantSwatch(),
                    palette.getMutedSwatch(),
                    palette.getDarkVibrantSwatch(),
                    palette.getDominantSwatch()
            );
            if (swatch != null) {
                dominantColor = swatch.getRgb();
            } else {
                dominantColor = Color.BLACK;
            }
        }

        return dominantColor;
    }


    public int getAccentColor() {

        if (accentColor == -1) {
            Palette.Swatch swatch = firstNonNull(palette.getVibrantSwatch(),
                    palette.getMutedSwatch(),
                    palette.getDarkVibrantSwatch()
            );
            if (swatch == null) {
                if (palette.getDominantSwatch() != null) {
                    // With no vibrant, muted or dark vibrant swatch, the dominant swatch is
                    // darkened to 75%; with no swatches at all, a fixed colour is used.
                    accentColor = scaleColor(palette.getDominantSwatch().getRgb(), 0.75f);
                } else {
                    accentColor = Color.parseColor("#039be5");
                }
            } else {
                accentColor = swatch.getRgb();
            }
        }
        return accentColor;
    }

    @SafeVarargs
    static <T> T firstNonNull(T... vals) {
        for (T val : vals) {
            if (val != null) {
                return val;
            }
        }
        return null;
    }

    public int getComplementaryColor(int colorToInvert) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(colorToInvert), Color
                .green(colorToInvert), Color.blue(colorToInvert), hsv);
        // Rotates the hue half a turn, so 30 becomes 210 and 270 becomes 90 (450 % 360). The
        // result is fully opaque.
        hsv[0] = (hsv[0] + 180) % 360;
        return Color.HSVToColor(hsv);
    }

    /**
     * Alpha is kept and each RGB channel is multiplied and rounded, so 0xFF804020 at 0.75 gives
     * 0xFF603018; the 255 cap matters only for factors above 1.
     */
    public static int scaleColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255),
                Math.min(blue, 255));
    }

    public int invertColor(int color) {
        // Flips every RGB bit and forces alpha to 0xFF, so 0xFF336699 becomes 0xFFCC9966.
        return 0xff000000 | ~color;
    }


}
