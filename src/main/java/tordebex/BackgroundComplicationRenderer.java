/*
 * Draws an active large-image complication as a translucent background sized from the canvas, and
 * only outside ambient mode; other complication types are logged and skipped. draw picks the case
 * from the complication data, drawLargeImageType keeps the last image it saw, and
 * recalculateDrawableBounds sizes it only when that image changes.
 */
package tordebex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.util.Log;

import java.util.Objects;

public class BackgroundComplicationRenderer extends ComplicationRenderer {

    private static final String TAG = "BackgroundComplication";

    /**
     * Alpha on Android's 0 to 255 scale, so 150 draws the image at about 59% opacity.
     */
    private static final int BACKGROUND_ALPHA = 150;

    private Drawable mBackgroundDrawable;

    /**
     * Both styles are ignored here and updateStyle does nothing, so this renderer's look does not
     * depend on them.
     */
    public BackgroundComplicationRenderer(Context context, ComplicationStyle activeStyle,
                                          ComplicationStyle ambientStyle) {
        super(context);
    }

    @Override
    public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {

    }


    @Override
    public void draw(Canvas canvas, Rect bounds, long currentTimeMillis, boolean inAmbientMode, boolean showTapHighlight) {
        ComplicationData complicationData = getComplicationData();
        // Nothing is drawn when the data is not active at currentTimeMillis.
        if (complicationData.isActive(currentTimeMillis)) {
            switch (complicationData.getType()) {
                case ComplicationData.TYPE_LARGE_IMAGE:
                    drawLargeImageType(canvas, inAmbientMode);
                    break;
                default:
                    Log.w(TAG, "Unexpected complication type: " + complicationData.getType());
            }
        }
    }


    private void drawLargeImageType(Canvas canvas, boolean inAmbientMode) {
        if (!inAmbientMode) {
            Drawable image = getLargeImage();
            // Objects.equals covers a null on either side; bounds are recomputed only when the
            // image object differs, not on every frame.
            if (!Objects.equals(image, mBackgroundDrawable)) {
                mBackgroundDrawable = image;
                if (mBackgroundDrawable != null) {
                    // We re-calculate the drawable's bounds depending on the size of the canvas.
                    recalculateDrawableBounds(canvas, mBackgroundDrawable);
                }
            }

            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setAlpha(BACKGROUND_ALPHA);
                mBackgroundDrawable.draw(canvas);
            }
        }
    }



    private void recalculateDrawableBounds(Canvas canvas, Drawable image) {
        int desWidth = canvas.getWidth();
        int desHeight = canvas.getHeight();
        int srcWidth = image.getIntrinsicWidth();
        int srcHeight = image.getIntrinsicHeight();

        // If width/height are non-positive, assume screen dimensions.
        if (srcWidth <= 0 || srcHeight <= 0) {
            srcWidth = desWidth;
            srcHeight = desHeight;
        }

        // The returned rectangle becomes the drawable's bounds used by draw; a drawable with no
        // intrinsic size reports -1, so the canvas size, e.g. 400 x 400, is passed as both source
        // and destination.
        image.setBounds(WatchFaceUtils.calculateCenterCroppedBounds(
                srcWidth,
                srcHeight,
                desWidth,
                desHeight));
    }






}
