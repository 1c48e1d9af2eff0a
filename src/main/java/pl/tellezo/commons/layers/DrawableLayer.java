/*
 * Draws either an active drawable or a dimmed one for ambient mode, placed so its anchor point, a
 * fraction of its width and height, lands on the center of the drawing area. Each drawable has its
 * own anchor, copied from the drawable when it is a WatchfaceDrawable and otherwise kept as it
 * was, initially (0.5, 0.5). One draw path centers on the watch face size; the other centers on a
 * given Rect and applies the layer's rotation.
 */
package pl.tellezo.commons.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.drawables.WatchfaceDrawable;
import co.smartwatchface.library.ui.layers.BasicLayer;

public class DrawableLayer extends BasicLayer {
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;
    private PointF mActiveAnchor = new PointF(0.5f, 0.5f);
    private PointF mDimmedAnchor = new PointF(0.5f, 0.5f);
    private float localRotation = 0f;

    public DrawableLayer() {
    }

    public DrawableLayer(boolean isSecond) {
    }

    public void setActiveDrawable(Drawable drawable) {
        mActiveDrawable = drawable;
        if (mActiveDrawable instanceof WatchfaceDrawable) {
            mActiveAnchor.set(((WatchfaceDrawable) mActiveDrawable).getAnchorPoint());
        }
    }

    public void setDimmedDrawable(Drawable drawable) {
        mDimmedDrawable = drawable;
        if (mDimmedDrawable instanceof WatchfaceDrawable) {
            mDimmedAnchor.set(((WatchfaceDrawable) mDimmedDrawable).getAnchorPoint());
        }
    }

    /**
     * Sets the same drawable for both states; its anchor is copied into both anchor points when it
     * is a WatchfaceDrawable.
     */
    public void setDrawable(Drawable drawable) {
        setActiveDrawable(drawable);
        setDimmedDrawable(drawable);
    }

    public Drawable getActiveDrawable() {
        return mActiveDrawable;
    }

    public Drawable getDimmedDrawable() {
        return mDimmedDrawable;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Drawable drawable;
        PointF anchor;
        // Every state other than AMBIENT uses the active drawable and anchor.
        if (watchFace.getWatchState() != WatchFace.WatchState.AMBIENT) {
            drawable = mActiveDrawable;
            anchor = mActiveAnchor;
        } else {
            drawable = mDimmedDrawable;
            anchor = mDimmedAnchor;
        }

        // A null drawable for the current state draws nothing.
        if (drawable != null) {

            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            float drawingCenterX = watchFace.getWatchFaceWidth() / 2f;
            float drawingCenterY = watchFace.getWatchFaceHeight() / 2f;

            // Example: a 100x60 drawable with anchor (0.5, 1.0) on a 400x400 face gets bounds
            // (150, 140, 250, 200), so its bottom middle sits on the center; the int casts
            // truncate fractional edges.
            drawable.setBounds((int) (drawingCenterX - drawableWidth * anchor.x),
                    (int) (drawingCenterY - drawableHeight * anchor.y),
                    (int) (drawingCenterX + drawableWidth * (1 - anchor.x)),
                    (int) (drawingCenterY + drawableHeight * (1 - anchor.y)));

            drawable.draw(canvas);
        }
    }

    public void onDraw(Canvas canvas, Rect bounds, boolean inAmbientMode) {
        Drawable drawable;
        PointF anchor;
        if (!inAmbientMode) {
            drawable = mActiveDrawable;
            anchor = mActiveAnchor;
        } else {
            drawable = mDimmedDrawable;
            anchor = mDimmedAnchor;
        }

        if (drawable != null) {

            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            float drawingCenterX = bounds.centerX();
            float drawingCenterY = bounds.centerY();

            drawable.setBounds((int) (drawingCenterX - drawableWidth * anchor.x),
                    (int) (drawingCenterY - drawableHeight * anchor.y),
                    (int) (drawingCenterX + drawableWidth * (1 - anchor.x)),
                    (int) (drawingCenterY + drawableHeight * (1 - anchor.y)));

            // save and restore keep the rotation from carrying over into later drawing on the same
            // canvas.
            canvas.save();
            canvas.rotate(localRotation, bounds.centerX(), bounds.centerY());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Both fields then refer to the caller's PointF, so a later setActiveDrawable or
     * setDimmedDrawable with a WatchfaceDrawable writes through set(...) into that shared object,
     * changing both anchors and the caller's point.
     */
    public void setAnchor(PointF anchor) {
        this.mActiveAnchor = anchor;
        this.mDimmedAnchor = anchor;
    }

    /**
     * The rotation is also kept locally for the Rect-based draw path, which rotates the canvas
     * itself.
     */
    @Override
    public void setRotation(float rotationDegrees) {
        super.setRotation(rotationDegrees);
        localRotation = rotationDegrees;
    }
}
