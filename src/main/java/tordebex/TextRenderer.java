/*
 * Callers set the paint, text and layout options first; each draw then builds a new StaticLayout
 * from that state and moves the canvas to place it.
 */
package tordebex;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

/**
 * Lays a complication text out inside its bounds less the relative padding, and draws it. The
 * gravity places the lines vertically in the padded box; text past the last line ends in an
 * ellipsis.
 */
public class TextRenderer {
    private TextPaint mPaint;
    private CharSequence mText;
    private float mPaddingLeft;
    private float mPaddingTop;
    private float mPaddingRight;
    private float mPaddingBottom;
    private int mGravity = Gravity.CENTER;
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mMaxLines = 1;

    public void setPaint(TextPaint paint) {
        mPaint = paint;
    }

    public void setText(CharSequence text) {
        mText = text;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(mText);
    }

    /**
     * Fractions of the bounds' width (left, right) and height (top, bottom) taken off each side.
     */
    public void setRelativePadding(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setAlignment(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    public void draw(Canvas canvas, Rect bounds) {
        // Each padding fraction is cut to whole pixels per side: for 100 px wide bounds and a left
        // padding of 0.15, left = bounds.left + 15.
        int left = bounds.left + (int) (bounds.width() * mPaddingLeft);
        int right = bounds.right - (int) (bounds.width() * mPaddingRight);
        int top = bounds.top + (int) (bounds.height() * mPaddingTop);
        int bottom = bounds.bottom - (int) (bounds.height() * mPaddingBottom);
        // Nothing is drawn for empty text, a missing paint, or padding that leaves no width for
        // the layout.
        if (!hasText() || mPaint == null || right <= left) {
            return;
        }

        StaticLayout layout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, right - left)
                .setAlignment(mAlignment)
                .setMaxLines(mMaxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();

        float y;
        // Only the vertical bits of the gravity count here; horizontal placement comes from the
        // alignment within the padded width. Anything but TOP or BOTTOM centres the block: with
        // top 20, bottom 120 and a 40 px layout, y = 20 + (100 - 40) / 2 = 50.
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = top;
                break;
            case Gravity.BOTTOM:
                y = bottom - layout.getHeight();
                break;
            default:
                y = top + (bottom - top - layout.getHeight()) / 2f;
                break;
        }

        // The layout draws from its own origin, so the canvas is moved to the padded box's left
        // edge and the chosen y, then put back for the caller.
        canvas.save();
        canvas.translate(left, y);
        layout.draw(canvas);
        canvas.restore();
    }
}
