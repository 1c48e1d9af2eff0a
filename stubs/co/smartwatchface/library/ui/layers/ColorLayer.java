// Replaces the co.smartwatchface watch-face library's ColorLayer (own code, written from its
// callers): fills the whole face with one colour (the tap feedback overlay).
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.smartwatchface.library.ui.WatchFace;

public class ColorLayer extends BasicLayer {
    private final Paint mPaint = new Paint();

    public ColorLayer() {
        mPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        canvas.drawRect(0, 0, watchFace.getWatchFaceWidth(), watchFace.getWatchFaceHeight(), mPaint);
    }
}
