// Replaces the co.smartwatchface watch-face library's TextLayer (own code, written from its
// callers): one line of text centred horizontally on the layer's position, either with its
// baseline there or centred on it vertically, in the active or (in AMBIENT) dimmed colour.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import co.smartwatchface.library.ui.WatchFace;

public class TextLayer extends BasicLayer {
    private final Paint mPaint = new Paint();
    private String mText;
    private float mTextSize = 12f;
    private Typeface mTypeface;
    private int mActiveColor = Color.WHITE;
    private int mDimmedColor = Color.WHITE;
    private boolean mBaseLineAnchor = false;

    public void setText(String text) {
        mText = text;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
    }

    public void setDimmedColor(int color) {
        mDimmedColor = color;
    }

    /**
     * True: the position is the text's baseline. False: the text is centred on it.
     */
    public void setBaseLineAnchor(boolean baseLineAnchor) {
        mBaseLineAnchor = baseLineAnchor;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        if (mText == null || mText.isEmpty()) {
            return;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(watchFace.getWatchState() == WatchFace.WatchState.AMBIENT
                ? mDimmedColor : mActiveColor);

        float x = getPositionX() * watchFace.getWatchFaceWidth();
        float y = getPositionY() * watchFace.getWatchFaceHeight();
        if (!mBaseLineAnchor) {
            y -= (mPaint.ascent() + mPaint.descent()) / 2f;
        }
        drawText(canvas, mText, x, y, mPaint);
    }

    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }
}
