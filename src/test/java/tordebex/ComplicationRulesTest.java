/*
 * Runs under Robolectric on a 320dp round watch screen with native graphics and checks three
 * things: how ComplicationPainter routes data to renderers registered under complication ids and
 * which of them it draws, how TextRenderer places and cuts text, and the WatchFaceUtils geometry
 * helpers. Probe stands in for a complication renderer and counts its draws, and TextRecorder is a
 * Canvas that records each text line. The helper data builds complication data, renderer builds a
 * TextRenderer, and drawAt sets a gravity and draws into a new recorder.
 */
package tordebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.text.TextPaint;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the face's complications rest on: which renderer gets the data and is drawn, how text
 * is placed in a complication, and the geometry helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplicationRulesTest {
    /**
     * At mdpi one dp is one pixel, so this matches the 320 by 320 screen that the Config
     * qualifiers set.
     */
    private static final Rect SCREEN = new Rect(0, 0, 320, 320);

    // Data goes to the first renderer of the id that takes its type; only shown renderers with data
    // are drawn, and only they have bounds.
    @Test
    public void painterHandsDataToTheFirstMatchingRendererAndDrawsShownOnes() {
        ComplicationPainter painter = new ComplicationPainter();
        Probe longOnly = new Probe();
        Probe shortOrLong = new Probe();
        Probe other = new Probe();
        // This renderer is registered first under id 3, so it gets long text before shortOrLong
        // does. The four fractions are centre x, centre y, width and height, all as fractions of
        // the screen width.
        painter.addComplicationRenderer(longOnly, 3, new int[]{ComplicationData.TYPE_LONG_TEXT}, .5f, .25f, .5f, .175f);
        painter.addComplicationRenderer(shortOrLong, 3,
                new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_LONG_TEXT}, .5f, .25f, .32f, .32f);
        painter.addComplicationRenderer(other, 1, new int[]{ComplicationData.TYPE_SHORT_TEXT}, .75f, .5f, .32f, .32f);

        ComplicationData shortText = data(ComplicationData.TYPE_SHORT_TEXT);
        // longOnly does not take short text, so the data falls through to the second renderer of
        // id 3.
        painter.setComplicationData(3, shortText);
        assertNull(longOnly.getComplicationData());
        assertSame(shortText, shortOrLong.getComplicationData());
        ComplicationData longText = data(ComplicationData.TYPE_LONG_TEXT);
        // longOnly now matches first, and shortOrLong's earlier data is cleared to null instead of
        // being kept.
        painter.setComplicationData(3, longText);
        assertSame(longText, longOnly.getComplicationData());
        assertNull(shortOrLong.getComplicationData());
        assertNull(other.getComplicationData());

        painter.setComplicationHighlighted(3, true);
        painter.draw(new Canvas(), SCREEN, 0);
        assertEquals(1, longOnly.mDraws);
        assertTrue(longOnly.mHighlighted);
        assertEquals(0, shortOrLong.mDraws + other.mDraws);
        // The bounds come from the 320-pixel width: centre (160, 80) and size 160 by 56, which
        // gives 80, 52, 240 and 108.
        assertEquals(new Rect(80, 52, 240, 108), longOnly.mBounds);
        assertEquals(longOnly.mBounds, painter.getComplicationBounds(3));
        // The renderer of id 1 never got data, so it was not drawn and has no bounds.
        assertNull(painter.getComplicationBounds(1));

        painter.hideComplication(3);
        assertFalse(painter.isComplicationVisible(3));
        // While id 3 is hidden, a draw leaves the count at 1.
        painter.draw(new Canvas(), SCREEN, 0);
        assertEquals(1, longOnly.mDraws);
        painter.showComplication(3);
        // Turning off backgrounds does not stop the renderer from being drawn, so the count
        // reaches 2 after the next draw.
        painter.setRenderersDrawBackground(false);
        painter.draw(new Canvas(), SCREEN, 0);
        assertEquals(2, longOnly.mDraws);

        // No renderer of id 3 takes icons, so both renderers are cleared and the bounds are
        // dropped with them.
        painter.setComplicationData(3, data(ComplicationData.TYPE_ICON));
        assertNull(longOnly.getComplicationData());
        assertNull(shortOrLong.getComplicationData());
        assertNull(painter.getComplicationBounds(3));
    }

    // Relative padding shrinks the box, gravity places the lines in it vertically, the alignment
    // centres them, and nothing is drawn without text or width.
    @Test
    public void textRendererPlacesTextByPaddingAndGravity() {
        Rect bounds = new Rect(0, 0, 200, 100);
        TextRenderer renderer = renderer("42", 1);
        // Left and right are fractions of the width 200, and top and bottom are fractions of the
        // height 100.
        renderer.setRelativePadding(.1f, .2f, .1f, .3f);   // box 20,20 - 180,70
        float top = drawAt(renderer, bounds, Gravity.TOP).mTops.get(0);
        float bottom = drawAt(renderer, bounds, Gravity.BOTTOM).mTops.get(0);
        TextRecorder centre = drawAt(renderer, bounds, Gravity.CENTER);
        assertEquals(20f, top, 0.01f);
        // With bottom gravity the layout top is 70 minus the text height. The range is kept loose
        // because font metrics differ between hosts.
        float height = 70 - bottom;
        assertTrue(height > 10 && height < 50);
        assertEquals((top + bottom) / 2, centre.mTops.get(0), 0.01f);
        // The box runs from 20 to 180, so a line centred in it has its middle at 100.
        assertEquals(100f, centre.mCentres.get(0), 1f);

        // Half the width taken from each side leaves a box of zero width.
        renderer.setRelativePadding(.5f, 0, .5f, 0);
        assertTrue(drawAt(renderer, bounds, Gravity.CENTER).mTexts.isEmpty());
        renderer.setRelativePadding(0, 0, 0, 0);
        renderer.setText("");
        assertTrue(drawAt(renderer, bounds, Gravity.CENTER).mTexts.isEmpty());
    }

    // Text longer than the box is cut after the maximum number of lines with an ellipsis.
    @Test
    public void textRendererEllipsizesAfterMaxLines() {
        Rect bounds = new Rect(0, 0, 120, 100);
        String text = "alpha beta gamma delta epsilon zeta eta theta iota kappa";
        // At 20 pixels in a 120-pixel box the ten words cannot fit on one line, so the single line
        // ends in an ellipsis.
        List<String> one = drawAt(renderer(text, 1), bounds, Gravity.CENTER).mTexts;
        assertEquals(1, one.size());
        assertTrue(one.get(0).contains("\u2026"));
        List<String> two = drawAt(renderer(text, 2), bounds, Gravity.CENTER).mTexts;
        assertEquals(2, two.size());
        assertFalse(two.get(0).contains("\u2026"));
        assertTrue(two.get(1).contains("\u2026"));
    }

    // The worked examples in WatchFaceUtils' comments.
    @Test
    public void geometryHelpersFollowTheirExamples() {
        // Fractions are of the width, also for y and height.
        assertEquals(new Rect(150, 150, 250, 250), WatchFaceUtils.createBoundsRect(.5f, .5f, .25f, .25f, new Rect(0, 0, 400, 200)));
        // The first pair is scaled to cover the second pair. 200 by 100 keeps scale 1 and
        // overhangs 50 on the left and right; 50 by 100 doubles to 100 by 200 and overhangs 50
        // above and below.
        assertEquals(new Rect(-50, 0, 150, 100), WatchFaceUtils.calculateCenterCroppedBounds(200, 100, 100, 100));
        assertEquals(new Rect(0, -50, 100, 150), WatchFaceUtils.calculateCenterCroppedBounds(50, 100, 100, 100));
        // The circle of radius 50 holds a square of side about 70.7, which spans 14.6 to 85.4 and
        // is rounded inward to 15 and 85. The second call, with 5, gives 20 and 80, five less on
        // each side.
        assertEquals(new Rect(15, 15, 85, 85), WatchFaceUtils.calculateInscribedSquareInCircleBounds(new Rect(0, 0, 100, 100)));
        assertEquals(new Rect(20, 20, 80, 80), WatchFaceUtils.calculateInscribedSquareInCircleBounds(new Rect(0, 0, 100, 100), 5));
    }

    private static ComplicationData data(int type) {
        // Both texts are set whatever the type, so one builder serves every type used here.
        return new ComplicationData.Builder(type).setShortText(ComplicationText.plainText("1"))
                .setLongText(ComplicationText.plainText("one")).build();
    }

    private static TextRenderer renderer(String text, int maxLines) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        TextRenderer renderer = new TextRenderer();
        renderer.setPaint(paint);
        renderer.setText(text);
        renderer.setMaxLines(maxLines);
        return renderer;
    }

    private static TextRecorder drawAt(TextRenderer renderer, Rect bounds, int gravity) {
        // Each call gets a new recorder, so its lists hold only the lines from this draw.
        TextRecorder recorder = new TextRecorder();
        renderer.setGravity(gravity);
        renderer.draw(recorder, bounds);
        return recorder;
    }

    /** A renderer that notes how the painter draws it. */
    private static class Probe extends ComplicationRenderer {
        int mDraws;
        Rect mBounds;
        boolean mHighlighted;

        Probe() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, long currentTimeMs, boolean inAmbientMode, boolean highlighted) {
            mDraws++;
            // The latest bounds are kept so the test can compare them with getComplicationBounds.
            mBounds = bounds;
            mHighlighted = highlighted;
        }

        @Override
        public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        }
    }

    /** Notes each text line drawn: its text, the layout's top and the line's horizontal centre. */
    private static class TextRecorder extends Canvas {
        final List<String> mTexts = new ArrayList<>();
        final List<Float> mTops = new ArrayList<>();
        final List<Float> mCentres = new ArrayList<>();

        TextRecorder() {
            // The bitmap is the same size as the text tests' 200 by 100 bounds.
            super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            float[] m = new float[9];
            // The renderer's offset is read from the canvas matrix, not from x and y. mTops
            // therefore holds the translation, not the baseline, and the centre adds the
            // translation, x and half the measured width.
            getMatrix().getValues(m);
            mTexts.add(text.subSequence(start, end).toString());
            mTops.add(m[Matrix.MTRANS_Y]);
            mCentres.add(m[Matrix.MTRANS_X] + x + paint.measureText(text, start, end) / 2);
        }
    }
}
