package pl.tellezo.commons;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Utility methods for manipulating/processing drawable assets
 */
public final class DrawableUtils {

    /**
     * Paints every opaque pixel of the drawable with the given colour while keeping its alpha.
     * Returns the same drawable so calls can be chained.
     */
    public static Drawable applyColor(Drawable drawable, int color) {

        // Dividing by 0xFFFF rather than shifting still gives the red byte, e.g. 0xff0000 / 0xFFFF
        // = 255.
        int R = (color & 0xff0000) / 0xFFFF;
        int G = (color & 0xff00) / 0xFF;
        int B = (color & 0xff);

        // The first four columns are zero, so the input RGB is discarded. The fifth column holds
        // offsets on a 0..255 scale, which is why the raw channel values go there. The alpha row
        // passes alpha through unchanged.
        float[] matrix = { 0, 0, 0, 0, R, //
                0, 0, 0, 0, G, //
                0, 0, 0, 0, B, //
                0, 0, 0, 1, 0 };

        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return drawable;
    }

    /**
     * Applies color filter which makes drawable look desaturated (grayscale) but with tones of
     * 'color' and 'underColorFactor' which denotes how much of multiplying applied grayscale color
     * still is visible
     *
     * @param drawable
     *            drawable to apply this filter to
     * @param color
     *            color used as the 'tint'
     * @param underColorFactor
     *            multiplying of grayscale value, e.g. 1.0 - 'under' color is being preserved, 0 is
     *            not applied at all
     * @return Drawable which was passed, with new desaturated look (in order of use with fluent API)
     */
    public static Drawable grayscaleAndTintMultiply(Drawable drawable, int color, float underColorFactor) {

        int R = (color & 0xff0000) / 0xFFFF;
        // The multipliers need 0..1 here, not 0..255. For example, 0x80 gives 128 / 255 ≈ 0.502.
        float R_f = R / 255f;
        int G = (color & 0xff00) / 0xFF;
        float G_f = G / 255f;
        int B = (color & 0xff);
        float B_f = B / 255f;

        float[] matrix = { underColorFactor * R_f, 0, 0, 0, 0, //
                0, underColorFactor * G_f, 0, 0, 0, //
                0, 0, underColorFactor * B_f, 0, 0, //
                0, 0, 0, 1, 0 };

        ColorMatrix cm = new ColorMatrix();
        // Grayscale first, then the tint and factor multiply each channel of that gray.
        cm.setSaturation(0);
        cm.postConcat(new ColorMatrix(matrix));
        drawable.setColorFilter(new ColorMatrixColorFilter(cm));
        return drawable;
    }

    /**
     * Uses a factor of 1.0, so the full tint multiplier is applied.
     */
    public static Drawable grayscaleAndTintMultiply(Drawable drawable, int color) {
        return grayscaleAndTintMultiply(drawable, color, 1.0f);
    }

    private DrawableUtils() {

    }
}
