// Replaces the co.smartwatchface watch-face library's CircleLayer (own code, written from its
// callers): a filled circle at a centre given in pixels (the tap feedback circles).
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.smartwatchface.library.ui.WatchFace;

public class CircleLayer extends BasicLayer {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public CircleLayer() {
        mPaint.setColor(Color.WHITE);
    }

    public void setCenterPixels(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
    }
}
