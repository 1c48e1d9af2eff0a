// Replaces the co.smartwatchface watch-face library's PointerProgressLayer (own code, written from
// its callers): a pointer drawn at the layer's position (the face's centre unless moved), turned
// clockwise to start angle + progress x angle range.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;

public class PointerProgressLayer extends BasicLayer {
    private Drawable mActivePointerDrawable;
    private Drawable mDimmedPointerDrawable;
    private float mProgress = 0f;
    private float mStartAngle = 0f;
    private float mAngleRange = 360f;

    public void setPointerDrawable(Drawable drawable) {
        mActivePointerDrawable = drawable;
        mDimmedPointerDrawable = drawable;
    }

    public void setActivePointerDrawable(Drawable drawable) {
        mActivePointerDrawable = drawable;
    }

    public void setDimmedPointerDrawable(Drawable drawable) {
        mDimmedPointerDrawable = drawable;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    public void setAngleRange(float angleRange) {
        mAngleRange = angleRange;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.AMBIENT
                ? mDimmedPointerDrawable : mActivePointerDrawable;
        DrawableLayer.drawAt(canvas, drawable, getPositionX() * watchFace.getWatchFaceWidth(),
                getPositionY() * watchFace.getWatchFaceHeight(),
                mStartAngle + mProgress * mAngleRange);
    }
}
