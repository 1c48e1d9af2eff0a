// Replaces the co.smartwatchface watch-face library's ScaledDrawable (own code, written from its
// callers): one per application; decodes each image resource once, keeps each scaled copy, and
// hands out a new drawable per call so a tint on one never shows on another.
package co.smartwatchface.library.ui.scaling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import co.smartwatchface.library.ui.drawables.WatchfaceDrawable;

import java.util.HashMap;

import pl.tellezo.commons.DrawableUtils;

public class ScaledDrawable {
    private static ScaledDrawable sInstance;

    private final Resources mResources;
    private final HashMap<Integer, Bitmap> mBitmaps = new HashMap<>();
    private final HashMap<String, Bitmap> mScaledBitmaps = new HashMap<>();

    private ScaledDrawable(Context context) {
        mResources = context.getResources();
    }

    public static ScaledDrawable getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScaledDrawable(context.getApplicationContext());
        }
        return sInstance;
    }

    public WatchfaceDrawable getScaledDrawable(int resId, float scale) {
        return getScaledDrawable(resId, scale, null);
    }

    /**
     * The drawable's intrinsic size is the image's pixel size times scale, rounded.
     */
    public WatchfaceDrawable getScaledDrawable(int resId, float scale, PointF anchor) {
        return new WatchfaceDrawable(mResources, getScaledBitmap(resId, scale), anchor);
    }

    public WatchfaceDrawable getScaledDrawableWithColor(int resId, int color, float scale) {
        return (WatchfaceDrawable) DrawableUtils.applyColor(getScaledDrawable(resId, scale), color);
    }

    private Bitmap getScaledBitmap(int resId, float scale) {
        String key = resId + "@" + scale;
        Bitmap scaled = mScaledBitmaps.get(key);
        if (scaled == null) {
            Bitmap bitmap = getBitmap(resId);
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // No density: the drawable's intrinsic size is then the bitmap's pixel size.
            scaled.setDensity(Bitmap.DENSITY_NONE);
            mScaledBitmaps.put(key, scaled);
        }
        return scaled;
    }

    private Bitmap getBitmap(int resId) {
        Bitmap bitmap = mBitmaps.get(resId);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(mResources, resId, options);
            mBitmaps.put(resId, bitmap);
        }
        return bitmap;
    }
}
