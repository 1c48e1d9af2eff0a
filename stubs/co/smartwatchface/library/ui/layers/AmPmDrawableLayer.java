// Replaces the co.smartwatchface watch-face library's AmPmDrawableLayer (own code, written from
// its callers): draws the AM or the PM drawable, by the face's time plus an offset, at the layer's
// position.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;

import java.util.Calendar;

public class AmPmDrawableLayer extends BasicLayer {
    private final Calendar mTime = Calendar.getInstance();
    private Drawable mActiveAmDrawable;
    private Drawable mActivePmDrawable;
    private Drawable mDimmedAmDrawable;
    private Drawable mDimmedPmDrawable;
    private long mTimeOffset = 0;

    public void setAmDrawable(Drawable drawable) {
        mActiveAmDrawable = drawable;
        mDimmedAmDrawable = drawable;
    }

    public void setPmDrawable(Drawable drawable) {
        mActivePmDrawable = drawable;
        mDimmedPmDrawable = drawable;
    }

    public void setActiveAmDrawable(Drawable drawable) {
        mActiveAmDrawable = drawable;
    }

    public void setActivePmDrawable(Drawable drawable) {
        mActivePmDrawable = drawable;
    }

    public void setDimmedAmDrawable(Drawable drawable) {
        mDimmedAmDrawable = drawable;
    }

    public void setDimmedPmDrawable(Drawable drawable) {
        mDimmedPmDrawable = drawable;
    }

    public void setTimeOffset(long timeOffsetMs) {
        mTimeOffset = timeOffsetMs;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        boolean pm = FaceTime.set(mTime, watchFace, mTimeOffset).get(Calendar.AM_PM) == Calendar.PM;
        boolean dimmed = watchFace.getWatchState() == WatchFace.WatchState.AMBIENT;
        Drawable drawable;
        if (dimmed) {
            drawable = pm ? mDimmedPmDrawable : mDimmedAmDrawable;
        } else {
            drawable = pm ? mActivePmDrawable : mActiveAmDrawable;
        }
        DrawableLayer.drawAt(canvas, drawable, getPositionX() * watchFace.getWatchFaceWidth(),
                getPositionY() * watchFace.getWatchFaceHeight(), getRotation());
    }
}
