// Replaces the co.smartwatchface watch-face library's RoundProgressLayer (own code, written from
// its callers): draws the progress drawable at the layer's position, clipped to a pie slice.
// Angles are degrees clockwise from 12 o'clock, the way the pointers turn. With a progress angle
// set, the slice runs that many degrees clockwise from the start angle, whatever the direction.
// Else the range runs max angle degrees from the start angle, clockwise or, when reversed,
// counter-clockwise, and progress p fills its last p x max angle degrees: the slice runs from the
// range's end back to the point (1 - p) along it, where the callers' pointers stand.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;

public class RoundProgressLayer extends BasicLayer {
    private final Path mSlice = new Path();
    private final RectF mOval = new RectF();
    private Drawable mActiveProgressDrawable;
    private Drawable mDimmedProgressDrawable;
    private float mProgress = 0f;
    private float mStartAngle = 0f;
    private float mMaxAngle = 360f;
    private Float mProgressAngle = null;
    private boolean mReversedDirection = false;

    public void setProgressDrawable(Drawable drawable) {
        mActiveProgressDrawable = drawable;
        mDimmedProgressDrawable = drawable;
    }

    public void setActiveProgressDrawable(Drawable drawable) {
        mActiveProgressDrawable = drawable;
    }

    public void setDimmedProgressDrawable(Drawable drawable) {
        mDimmedProgressDrawable = drawable;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    /**
     * Once set, this sweep is used in place of progress x max angle.
     */
    public void setProgressAngle(float progressAngle) {
        mProgressAngle = progressAngle;
    }

    public void setMaxAngle(float maxAngle) {
        mMaxAngle = maxAngle;
    }

    public void setReversedDirection(boolean reversedDirection) {
        mReversedDirection = reversedDirection;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.AMBIENT
                ? mDimmedProgressDrawable : mActiveProgressDrawable;
        if (drawable == null) {
            return;
        }
        float range = mReversedDirection ? -mMaxAngle : mMaxAngle;
        float start = mProgressAngle != null ? mStartAngle : mStartAngle + range;
        float sweep = mProgressAngle != null ? mProgressAngle : -mProgress * range;
        if (sweep == 0) {
            return;
        }
        float x = getPositionX() * watchFace.getWatchFaceWidth();
        float y = getPositionY() * watchFace.getWatchFaceHeight();
        DrawableLayer.setBoundsAt(drawable, x, y);

        canvas.save();
        canvas.rotate(getRotation(), x, y);
        if (Math.abs(sweep) < 360) {
            // Big enough to cover the drawable wherever its anchor lies.
            float radius = drawable.getIntrinsicWidth() + drawable.getIntrinsicHeight();
            mOval.set(x - radius, y - radius, x + radius, y + radius);
            mSlice.reset();
            mSlice.moveTo(x, y);
            // Path angles start at 3 o'clock, so 12 o'clock is -90.
            mSlice.arcTo(mOval, start - 90f, sweep);
            mSlice.close();
            canvas.clipPath(mSlice);
        }
        drawable.draw(canvas);
        canvas.restore();
    }
}
