/*
 * Draws a long-text complication: a background drawable, an optional tap highlight, then either a
 * circular small image or a tinted icon on the left followed by the title and main text, or
 * centered text alone. Each draw call first recomputes the cached layout rects when the bounds
 * differ from the last ones, and recolors the paints when ambient mode flips. The drawing helpers
 * then reuse those shared rects, paints and text renderers. updateStyle must run before any
 * drawing, because it creates the color filters and colors the paints.
 */
package tordebex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import com.example.android.wearable.watchface.support.R;

import java.util.Objects;

import pl.tellezo.commons.DrawableUtils;

public class RoundRectComplicationRenderer extends ComplicationRenderer {

    private static final String TAG = "RoundRectComplication";

    // Alpha that is used to draw highlight when complication is tapped by user.
    private static final int HIGHLIGHTED_ALPHA = 128;

    /**
     * These fractions are multiplied by the complication's height, except the text top and bottom
     * margins, which are multiplied by its width.
     */
    private static final float IMAGE_MARGIN_HEIGHT_FRACTION = 0.05555f;
    private static final float ICON_SIZE_HEIGHT_FRACTION = 0.444f;
    private static final float ICON_START_PADDING_HEIGHT_FRACTION = 0.222f;
    private static final float ICON_TOP_PADDING_HEIGHT_FRACTION = 0.2778f;
    private static final float TEXT_MARGIN_SIDE_HEIGHT_FRACTION = 0.222f;
    private static final float TEXT_MARGIN_TOP_FRACTION = 0.029f;
    private static final float TEXT_MARGIN_BOTTOM_FRACTION = 0.029f;
    private static final float TEXT_PADDING_FROM_CENTER = -0.01f;

    /**
     * A 90 px tall complication gets 90 * 0.111 = 9.99, truncated to a 9 px gap.
     */
    private static final float GAP_BETWEEN_IMAGE_AND_TEXT_HEIGHT_FRACTION = 0.111f;


    /**
     * The two styles are held so that updatePaint and the icon tint can pick colors; updateStyle
     * always replaces both together.
     */
    private ComplicationStyle mActiveStyle;
    private ComplicationStyle mAmbientStyle;

    private Paint mHighlightedPaint;
    private RectF mComplicationBorderBounds;
    /**
     * This is the last ambient state seen by draw; it is compared each frame so that the paints
     * are recolored only on a change.
     */
    private boolean mInAmbientMode;
    private TextPaint mTitleTextPaint;
    private TextPaint mMainTextPaint;

    private final TextRenderer mTitleTextRenderer;
    private final TextRenderer mMainTextRenderer;
    /**
     * This text area is computed from the bounds; drawLongTextType moves its left edge for one
     * frame and then puts it back.
     */
    private Rect mTextBounds;
    private PorterDuffColorFilter mActiveIconColorFilter;
    private PorterDuffColorFilter mAmbientIconColorFilter;
    /**
     * This is whichever of the two filters above updatePaint picked for the current mode; it is
     * applied to the small image.
     */
    private PorterDuffColorFilter mCurrentIconColorFilter;
    private Paint mBorderPaint;
    /**
     * It starts as an empty rect, so the first nonempty bounds passed to draw trigger a layout.
     */
    private Rect mOldBounds;
    private Rect mIconBounds;
    private Rect mSmallImageBounds;
    /**
     * One instance is reused for every frame, and its drawable is swapped in before each draw.
     */
    private CircularDrawable mCircularSmallImage;
    private int mGapBetweenImageAndText;

    /**
     * Field initializers run after the superclass constructor returns, so getContext() is usable
     * here; the font is loaded once per renderer and shared by both text paints.
     */
    private final Typeface mTypeface =
            Typeface.createFromAsset(getContext().getAssets(), "fonts/Helvetica-Bold.otf");

    public RoundRectComplicationRenderer(
            Context context, ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        super(context);
        Resources res = context.getResources();

        mMainTextPaint = new TextPaint();
        mMainTextPaint.setAntiAlias(true);
        // The title and the main text use the same fixed size and typeface; only their placement
        // differs.
        mMainTextPaint.setTextSize(17f);
        mMainTextPaint.setTypeface(mTypeface);

        mMainTextRenderer = new TextRenderer();
        mMainTextRenderer.setPaint(mMainTextPaint);



        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setAntiAlias(true);
        mTitleTextPaint.setTextSize(17f);
        mTitleTextPaint.setTypeface(mTypeface);

        mTitleTextRenderer = new TextRenderer();
        mTitleTextRenderer.setPaint(mTitleTextPaint);

        mBorderPaint = new Paint();
        // The stroke width comes from a dimension resource, rounded to whole pixels.
        mBorderPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.complication_border_stroke));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);

        mHighlightedPaint = new Paint();
        mHighlightedPaint.setColor(Color.WHITE);
        mHighlightedPaint.setAntiAlias(true);
        // setAlpha must follow setColor, because setColor also sets alpha; this gives white at 128
        // of 255.
        mHighlightedPaint.setAlpha(HIGHLIGHTED_ALPHA);

        mTextBounds = new Rect();

        mOldBounds = new Rect();
        mIconBounds = new Rect();
        mSmallImageBounds = new Rect();
        // It starts with no drawable; drawLongTextType supplies the image on each frame.
        mCircularSmallImage = new CircularDrawable(null, 0);

        mInAmbientMode = false;
        // This call must come last, because updateStyle calls updatePaint, which recolors the
        // paints created above.
        updateStyle(activeStyle, ambientStyle);
    }

    @Override
    public void draw(
            Canvas canvas, Rect bounds, long currentTimeMillis, boolean inAmbientMode, boolean showTapHighlight) {

        // Layout runs first, so the rects used below match the bounds of this frame.
        recalculateBoundsIfChanged(bounds);
        updatePaintIfModeChanged(inAmbientMode);

        ComplicationData complicationData = getComplicationData();

        // Outside the data's active time window nothing is drawn, not even the background.
        if (complicationData.isActive(currentTimeMillis)) {

            // The background is drawn first so that the content paints over it; types other than
            // long text get the background and a logged warning, but no content.
            drawComplicationBorder(canvas, bounds, showTapHighlight);
            switch (complicationData.getType()) {
                case ComplicationData.TYPE_LONG_TEXT:
                    drawLongTextType(canvas, currentTimeMillis, inAmbientMode);
                    break;
                default:
                    Log.w(TAG, "Unexpected complication type " + complicationData.getType());
            }
        }
    }

    @Override
    public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        mActiveStyle = activeStyle;
        mAmbientStyle = ambientStyle;
        // SRC_IN keeps the image's alpha shape and replaces its colors with the style's main
        // color.
        mActiveIconColorFilter = new PorterDuffColorFilter(mActiveStyle.mainColor, PorterDuff.Mode.SRC_IN);
        mAmbientIconColorFilter = new PorterDuffColorFilter(mAmbientStyle.mainColor, PorterDuff.Mode.SRC_IN);
        // The paints are recolored right away, so a new style shows on the next frame without
        // waiting for a mode change.
        updatePaint();
    }

    // Draws a small image (outside ambient mode) or an icon, followed by the title and main text.
    private void drawLongTextType(Canvas canvas, long currentTimeMillis, boolean inAmbientMode) {

        // Both texts are resolved at the frame's time, because ComplicationText can vary with
        // time.
        mMainTextRenderer.setText(
                ComplicationText.getText(
                        getContext(), getComplicationData().getLongText(), currentTimeMillis));
        mTitleTextRenderer.setText(
                ComplicationText.getText(
                        getContext(), getComplicationData().getLongTitle(), currentTimeMillis));

        Drawable icon = getIcon();
        Drawable image = getSmallImage();

        // The left edge is saved because the branches below move it; restoring it at the end lets
        // a later frame with no image or icon center its text over the full width.
        int originalTextLeft = mTextBounds.left;

        // In ambient mode the small image is skipped even when one is present, and control falls
        // to the icon or to centered text. For bounds 0,0,300,90 the image ends at 84, so the text
        // starts at 84 + 9 = 93.
        if(image != null && !inAmbientMode) {
            mCircularSmallImage.setDrawable(image);
            mCircularSmallImage.setColorFilter(mCurrentIconColorFilter);

            mCircularSmallImage.setBounds(mSmallImageBounds);
            mCircularSmallImage.draw(canvas);

            mTextBounds.set(
                    mSmallImageBounds.right + mGapBetweenImageAndText,
                    mTextBounds.top,
                    mTextBounds.right,
                    mTextBounds.bottom);
            mMainTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            mTitleTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else if (icon != null) {
            // The icon is replaced by the tinted drawable that is returned: it uses the active
            // style's shadow color when drawBackground is set, otherwise the ambient main color.
            // For 300x90 bounds the icon ends at 58, so the text starts at 67.
            icon = DrawableUtils.grayscaleAndTintMultiply(icon, drawBackground ? mActiveStyle.shadowColor : mAmbientStyle.mainColor);
            icon.setBounds(mIconBounds);
            icon.draw(canvas);

            mTextBounds.set(
                    mIconBounds.right + mGapBetweenImageAndText,
                    mTextBounds.top,
                    mTextBounds.right,
                    mTextBounds.bottom);
            mMainTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            mTitleTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else {
            // With neither an image nor an icon, the text keeps the full recalculated width and is
            // centered.
            mMainTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTitleTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);

        }

        // With a title, each text gets one line, split around the middle; without a title, the
        // main text alone may wrap to two lines centered in the whole area.
        if (mTitleTextRenderer.hasText()){
            drawTextTop(canvas, mTextBounds, mTitleTextRenderer);
            drawTextBottom(canvas, mTextBounds, mMainTextRenderer);
        } else {
            drawMultiLineText(canvas, mTextBounds, mMainTextRenderer);
        }

        // restore initial text bounds
        mTextBounds.set(originalTextLeft, mTextBounds.top, mTextBounds.right, mTextBounds.bottom);
    }

    private void drawTextTop(Canvas canvas, Rect bounds, TextRenderer renderer) {
        // A bottom padding of 0.49 with bottom gravity keeps the single title line in the upper
        // half, just above the middle.
        renderer.setRelativePadding(0, 0, 0, 0.49f);
        renderer.setGravity(Gravity.BOTTOM);
        renderer.setMaxLines(1);
        renderer.draw(canvas, bounds);
    }

    private void drawTextBottom(Canvas canvas, Rect bounds, TextRenderer renderer) {
        // This mirrors drawTextTop: a top padding of 0.49 with top gravity places the main line
        // just below the middle.
        renderer.setRelativePadding(0,0.49f,0,0);
        renderer.setGravity(Gravity.TOP);
        renderer.setMaxLines(1);
        renderer.draw(canvas, bounds);
    }

    private void drawMultiLineText(Canvas canvas, Rect bounds, TextRenderer renderer) {
        // The padding is cleared because the same main renderer may still carry the 0.49 top
        // padding that drawTextBottom set on an earlier frame.
        renderer.setRelativePadding(0,0,0,0);
        renderer.setGravity(Gravity.CENTER);
        renderer.setMaxLines(2);
        renderer.draw(canvas, bounds);
    }

    private void drawComplicationBorder(Canvas canvas, Rect bounds, boolean showTapHighlight) {
        // The background drawable is looked up on every call and stretched to the full bounds.
        Drawable bg = getContext().getDrawable(R.drawable.long_text_bg);
        bg.setBounds(bounds);
        bg.draw(canvas);
        if (showTapHighlight) {
            // The corner radius is half the height, using integer division, which rounds the ends;
            // a height of 90 gives a radius of 45.
            canvas.drawRoundRect(mComplicationBorderBounds, bounds.height() / 2, bounds.height() / 2, mHighlightedPaint);
        }
    }

    @Override
    public void updatePaint() {

        // The icon filter follows ambient mode, while the text and border color follows
        // drawBackground.
        mCurrentIconColorFilter = mInAmbientMode ? mAmbientIconColorFilter : mActiveIconColorFilter;
        int mainColor = drawBackground ? mActiveStyle.mainColor : mAmbientStyle.mainColor;

        mMainTextPaint.setColor(mainColor);
        mMainTextRenderer.setPaint(mMainTextPaint);

        mTitleTextPaint.setColor(mainColor);
        mTitleTextRenderer.setPaint(mTitleTextPaint);

        mBorderPaint.setColor(mainColor);
        // setAlpha comes after setColor, because setColor resets alpha.
        mBorderPaint.setAlpha(ALPHA_50);

    }

    private void updatePaintIfModeChanged(boolean inAmbientMode) {
        // The paints are recolored only when the mode actually changes, not on every frame.
        if (mInAmbientMode != inAmbientMode) {
            mInAmbientMode = inAmbientMode;
            updatePaint();
        }
    }

    /*
     * Recomputes the text, icon and small image bounds when the complication's bounds change.
     */
    private void recalculateBoundsIfChanged(Rect bounds) {
        // Rect.equals compares the four coordinates, so only a real change in size or position
        // triggers a layout. For 300x90 at the origin the text area becomes 19,8,280,81.
        if(!Objects.equals(mOldBounds, bounds)) {
            mGapBetweenImageAndText = (int)(bounds.height() * GAP_BETWEEN_IMAGE_AND_TEXT_HEIGHT_FRACTION);

            mComplicationBorderBounds = new RectF(bounds);

            // The side margins scale with the height, and the top and bottom margins scale with
            // the width.
            int left = (int) (bounds.left + bounds.height() * TEXT_MARGIN_SIDE_HEIGHT_FRACTION);
            int top = (int) (bounds.top + bounds.width() * TEXT_MARGIN_TOP_FRACTION);
            int right = (int) (bounds.right - bounds.height() * TEXT_MARGIN_SIDE_HEIGHT_FRACTION);
            int bottom = (int) (bounds.bottom - bounds.width() * TEXT_MARGIN_BOTTOM_FRACTION);
            mTextBounds.set(left, top, right, bottom);

            // For 300x90 at the origin the icon is 19,25,58,64, which truncation makes a 39 by 39
            // px square.
            left = (int) (bounds.left + bounds.height() * ICON_START_PADDING_HEIGHT_FRACTION);
            top = (int) (bounds.top + bounds.height() * ICON_TOP_PADDING_HEIGHT_FRACTION);
            right = (int) (left + bounds.height() * ICON_SIZE_HEIGHT_FRACTION);
            bottom = (int) (top + bounds.height() * ICON_SIZE_HEIGHT_FRACTION);
            mIconBounds.set(left, top, right, bottom);

            // The small image is a square filling the height minus a margin on each side. Example:
            // imageSize 80, bounds 4,4,84,84.
            int imageSize = (int) (bounds.height() * (1 - IMAGE_MARGIN_HEIGHT_FRACTION*2));
            left = (int) (bounds.left + bounds.height() * IMAGE_MARGIN_HEIGHT_FRACTION);
            top = (int) (bounds.top + bounds.height() * IMAGE_MARGIN_HEIGHT_FRACTION);
            right = left + imageSize;
            bottom = top + imageSize;
            mSmallImageBounds.set(left, top, right, bottom);

            // The reference itself is stored, so the next comparison uses these coordinates.
            mOldBounds = bounds;
        }
    }
}
