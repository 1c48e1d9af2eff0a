/*
 * Paints a bitmap-backed drawable as a filled circle: the bitmap is scaled to the circle's
 * diameter and installed as a BitmapShader on the paint, so drawCircle fills the disc with the
 * image. The shader is rebuilt only when the drawable object or the radius changes, and draw
 * translates the canvas to the bounds' corner so the shader's origin meets the circle's box.
 */
package tordebex;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Objects;

/** Drawable that draws {@link Drawable} object inside of a circle. */
public class CircularDrawable extends Drawable {

    static final float sMinAngle = 0;
    static final float sMaxAngle = 0;

    private final Paint mPaint = new Paint();
    private Rect mBounds;
    private Drawable mDrawable;
    private int mRadius;

    /**
     * The given radius is used until setBounds computes a different one.
     */
    public CircularDrawable(Drawable drawable, int radius) {
        mPaint.setAntiAlias(true);
        mBounds = new Rect();
        mRadius = radius;
        setDrawable(drawable);
    }

    /**
     * A BitmapDrawable is required: updateBitmapShader casts to it, and the cast fails for any
     * other drawable.
     */
    public void setDrawable(Drawable drawable) {
        if (!Objects.equals(mDrawable, drawable)) {
            mDrawable = drawable;
            updateBitmapShader();
        }
    }

    /**
     * The radius is half the shorter side, so 120x100 gives 50 and a 100x100 bitmap; equal bounds
     * or an unchanged radius skip the costly bitmap rescale.
     */
    @Override
    public void setBounds(Rect bounds) {
        if (!Objects.equals(mBounds, bounds)) {
            int newRadius = Math.min(bounds.width(), bounds.height()) / 2;
            mBounds.set(bounds);

            if (newRadius != mRadius) {
                mRadius = newRadius;
                updateBitmapShader();
            }
        }
    }

    /**
     * Draws nothing before a drawable is set or when the bounds are empty; save and restore undo
     * the translation for later drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        if(mDrawable != null && mBounds.width() > 0 && mBounds.height() > 0) {
            canvas.save();
            canvas.translate(mBounds.left, mBounds.top);
            canvas.drawCircle(mBounds.width() / 2, mBounds.height() / 2, mRadius, mPaint);
            canvas.restore();
        }
    }

    public void drawRangedValueProgress(Canvas canvas, float angle) {
        if(mDrawable != null && mBounds.width() > 0 && mBounds.height() > 0) {
            canvas.save();
            canvas.rotate(angle);
            canvas.translate(mBounds.left, mBounds.top);
            canvas.drawCircle(mBounds.width() / 2, mBounds.height() / 2, mRadius, mPaint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    /**
     * A zero radius or a missing drawable leaves the previous shader in place; CLAMP repeats the
     * edge pixels outside the bitmap.
     */
    private void updateBitmapShader() {
        if (mDrawable != null && mRadius != 0) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                    ((BitmapDrawable) mDrawable).getBitmap(),
                    mRadius * 2, mRadius * 2, true);
            mPaint.setShader(
                    new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }
}
