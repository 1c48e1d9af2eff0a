// Replaces the co.smartwatchface watch-face library's BrightnessLayer (own code, written from its
// callers): darkens the whole face by the stored level, "6" (full, nothing drawn) down to "1"
// (darkest): a black overlay of alpha (6 - level) x 255 / 6; dimmed level in AMBIENT.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.smartwatchface.library.ui.WatchFace;

public class BrightnessLayer extends BasicLayer {
    private static final int FULL = 6;

    private final Paint mPaint = new Paint();
    private int mActiveLevel = FULL;
    private int mDimmedLevel = FULL;

    public void setActiveBrightnessLevel(String level) {
        mActiveLevel = parseLevel(level);
    }

    public void setDimmedBrightnessLevel(String level) {
        mDimmedLevel = parseLevel(level);
    }

    /**
     * "1".."6"; anything else, null included, is full brightness.
     */
    private static int parseLevel(String level) {
        try {
            int value = Integer.parseInt(level);
            return value >= 1 && value <= FULL ? value : FULL;
        } catch (NumberFormatException e) {
            return FULL;
        }
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        int level = watchFace.getWatchState() == WatchFace.WatchState.AMBIENT ? mDimmedLevel : mActiveLevel;
        int alpha = (FULL - level) * 255 / FULL;
        if (alpha == 0) {
            return;
        }
        mPaint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(0, 0, watchFace.getWatchFaceWidth(), watchFace.getWatchFaceHeight(), mPaint);
    }
}
