package pl.tellezo.commons.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import co.smartwatchface.library.ui.layers.TextLayer;

/**
 * Temperature text: the number stays centred on the layer's position and a degree mark follows
 * it, two scaled pixels to its right.
 */
public class TemperatureLayer extends TextLayer {
    private static final String DEGREE_MARK = "\u00b0";
    private final float mScale;

    public TemperatureLayer(float scale) {
        mScale = scale;
    }

    @Override
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        super.drawText(canvas, text, x, y, paint);
        float markX = x + paint.measureText(text) / 2f + 2 * mScale + paint.measureText(DEGREE_MARK) / 2f;
        canvas.drawText(DEGREE_MARK, markX, y, paint);
    }
}
