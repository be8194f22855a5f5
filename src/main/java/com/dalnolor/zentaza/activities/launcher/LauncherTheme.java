package com.dalnolor.zentaza.activities.launcher;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import androidx.palette.graphics.Palette;

/**
 * Derives theme colours lazily from the palette and caches each one; -1 marks a value not yet
 * computed.
 */
public class LauncherTheme {
    Palette palette;
    /**
     * -1 is also opaque white (0xFFFFFFFF), so a computed white is recomputed on every call.
     */
    int complementColor = -1;
    int textColor=-1;
    int primaryColor=-1;
    int darkerColor=-1;

    LauncherTheme(Palette palette) {
        this.palette = palette;
    }

    /**
     * Scale a color by the specified factor.
     *
     * @param color  the color to scale
     * @param amount the amount by which to scale the color
     * @return the scaled color
     */
    public static int scaleColor(final int color, final float amount) {
        // Alpha is kept and each channel is capped at 255. For example, scaling (200,100,40) by
        // 0.75 gives (150,75,30).
        final int a = Color.alpha(color);
        final int r = Math.round(Color.red(color) * amount);
        final int g = Math.round(Color.green(color) * amount);
        final int b = Math.round(Color.blue(color) * amount);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    static <T> T firstNonNull(T... items) {
        for (T item : items) {
            if (item != null)
                return item;
        }
        return null;
    }

    public int hueShift(int color) {
        float[] hsv = new float[3];
        float hue_degrees = 180;
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // For example, a hue of 30 becomes 210, and 300 becomes 120.
        hsv[0] = (hsv[0] + hue_degrees) % 360;
        return Color.HSVToColor(hsv);
    }

    public int invertColor(int color) {
        // Flips every RGB bit and forces full alpha. For example, 0xFF336699 gives 0xFFCC9966.
        return 0xff000000 | ~color;
    }

    public int getDarkerColor() {
        if (darkerColor == -1) {
            // return a darker shade of primary color
            darkerColor = scaleColor(getPrimaryColor(), 0.75f);
        }
        return darkerColor;
    }

    /**
     * Complementary color: the primary color with its hue rotated by 180 degrees.
     *
     * @return the complementary color
     */
    public int getComplementColor() {
        if (complementColor == -1) {
            complementColor = hueShift(getPrimaryColor());
        }
        return complementColor;
    }

    public int getTextColor() {
        if (textColor == -1) {
            // The first non-null swatch in this order is used; if none exists the text is black.
            Palette.Swatch c = firstNonNull(
                    palette.getDarkVibrantSwatch(),
                    palette.getMutedSwatch(),
                    palette.getVibrantSwatch(),
                    palette.getDominantSwatch());

            textColor = (c != null) ? c.getRgb() : Color.BLACK;
        }

        return textColor;
    }

    /**
     * Primary color for the theme.
     *
     * @return A color that can be used for primary theme
     */
    public int getPrimaryColor() {
        if (primaryColor == -1) {
            // If none of these swatches exist, the dominant swatch is darkened by 0.75; without it a fixed blue,
            // rgb(3,155,229), is used.
            Palette.Swatch c = firstNonNull(
                    palette.getVibrantSwatch(),
                    palette.getMutedSwatch(),
                    palette.getDarkVibrantSwatch());

            if (c == null) {
                if (palette.getDominantSwatch() != null) {
                    primaryColor = scaleColor(palette.getDominantSwatch().getRgb(), 0.75f);
                } else {
                    primaryColor = Color.rgb(0x03, 0x9b, 0xe5);
                }
            } else {
                primaryColor = c.getRgb();
            }
        }
        return primaryColor;
    }

    boolean isDark() {
        // Dark when the text colour's luminance is below 0.5.
        return ColorUtils.calculateLuminance(getTextColor()) < 0.5;
    }
}
