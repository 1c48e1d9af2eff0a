// Replaces the co.smartwatchface watch-face library's DrawableLayer (own code, written from its
// callers): draws the state's drawable at its intrinsic size with its anchor point on the layer's
// position, rotated by the layer's rotation around that point.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.drawables.WatchfaceDrawable;

public class DrawableLayer extends BasicLayer {
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;

    public void setDrawable(Drawable drawable) {
        mActiveDrawable = drawable;
        mDimmedDrawable = drawable;
    }

    public void setActiveDrawable(Drawable drawable) {
        mActiveDrawable = drawable;
    }

    public void setDimmedDrawable(Drawable drawable) {
        mDimmedDrawable = drawable;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.AMBIENT
                ? mDimmedDrawable : mActiveDrawable;
        drawAt(canvas, drawable, getPositionX() * watchFace.getWatchFaceWidth(),
                getPositionY() * watchFace.getWatchFaceHeight(), getRotation());
    }

    /**
     * Sets the drawable's bounds so its anchor point (a WatchfaceDrawable's, else its centre) lies
     * on x, y, and draws it rotated by degrees clockwise around that point. Null draws nothing.
     */
    static void drawAt(Canvas canvas, Drawable drawable, float x, float y, float degrees) {
        if (drawable == null) {
            return;
        }
        setBoundsAt(drawable, x, y);
        canvas.save();
        canvas.rotate(degrees, x, y);
        drawable.draw(canvas);
        canvas.restore();
    }

    static void setBoundsAt(Drawable drawable, float x, float y) {
        float anchorX = 0.5f;
        float anchorY = 0.5f;
        if (drawable instanceof WatchfaceDrawable) {
            PointF anchor = ((WatchfaceDrawable) drawable).getAnchorPoint();
            anchorX = anchor.x;
            anchorY = anchor.y;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int left = Math.round(x - width * anchorX);
        int top = Math.round(y - height * anchorY);
        drawable.setBounds(left, top, left + width, top + height);
    }
}
