/*
 * Draws one watch-face complication inside a round dial, picking a layout by complication type:
 * short text and title, a ranged-value gauge, a tinted icon, or a small image. Each draw call
 * first refreshes cached icon rectangles when the bounds change and re-colors paints when ambient
 * mode flips, then optionally paints the circular background and finally the content. The
 * ranged-value path stacks a gray backdrop, an accent-colored progress image masked down to the
 * current value, indicator and center images, a rotated hand, and text. Circular images go through
 * CircularDrawable, which fills a circle with a scaled bitmap.
 */
package tordebex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import com.example.android.wearable.watchface.support.R;

import java.util.Objects;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.layers.DrawableLayer;

/**
 * Renders {@link ComplicationData} inside a circular dial.
 */
public class CircleComplicationRenderer extends ComplicationRenderer {

    private static final String TAG = "CircleComplRenderer";

    private static final int STROKE_GAP_IN_DEGREES = 0;
    /**
     * Alpha for the white tap-highlight disc, 128 of 255, so the dial shows through it at about
     * half strength.
     */
    private static final int HIGHLIGHTED_ALPHA = 128;

    private ComplicationStyle mActiveStyle;
    private ComplicationStyle mAmbientStyle;
    DrawableLayer mDrawableLayer;
    /**
     * Field initializers run right after super(context) and before the constructor body, so this
     * typeface exists by the time both text paints take it.
     */
    private final Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/Helvetica-Bold.otf");
    /**
     * -1 means no scale has been set; drawRangedValueImages skips the scaled progress image until
     * setScaledDrawableAndScale supplies both it and a scale.
     */
    float mScale = -1.0F;

    ScaledDrawable scaledDrawable;

    /**
     * Returns this so the call can be chained onto construction.
     */
    public CircleComplicationRenderer setScaledDrawableAndScale(ScaledDrawable scaledDrawable, float scale) {
        this.scaledDrawable = scaledDrawable;
        this.mScale = scale;
        return this;
    }

    /**
     * Created on the first full-bleed small image and reused afterwards, with its image swapped on
     * each draw.
     */
    private CircularDrawable mCircularSmallImage;
    /**
     * Cached rectangle for icon-style small images; built lazily in drawSmallImageType.
     */
    private Rect mSmallImageIconStyleBounds;

    /**
     * Hand drawables for the ranged-value gauge; drawRangedValueType picks thin or bold by the
     * shared complication type, and the ambient variant when no background is drawn.
     */
    Drawable boldMinute;
    Drawable boldMinuteAmbient;

    Drawable thinMinute;
    Drawable thinMinuteAmbient;

    private final TextPaint mMainTextPaint;
    private final TextPaint mMainRangedValueTextPaint;
    /**
     * Shared by short-text and ranged-value drawing; ranged drawing swaps its paint temporarily
     * and puts mMainTextPaint back.
     */
    private final TextRenderer mMainTextRenderer;

    private final TextPaint mSubTextPaint;
    private final TextRenderer mSubTextRenderer;

    private final float mIconOnlySize;
    private final float mIconAndTextSize;

    private Rect mIconBoundsSmall;
    private Rect mIconBoundsBig;

    private final Paint mRemainingArcPaint;
    private final Paint mInProgressArcPaint;
    private float mRingWidth;
    private final static float TEXT_PADDING_FROM_CENTER = 0.005f;
    private final static float TEXT_Y_PADDING_FROM_CENTER = 0.045f;
    private final static int RANGED_VALUE_START_ANGLE = -90;
    private final static int RANGED_VALUE_TOTAL_ANGLE = 360;

    final float iconPaddingFactor = 0.084034f;
    final float smallImagePaddingFactor = 0.06f;

    /**
     * Half of the 244-degree gauge span; both the hand rotation and the progress mask start are
     * offset by -122, which keeps them in step across the whole span.
     */
    final float maxAngle = 122;
    private float mRingPadding;

    private final Paint mHighlightedPaint;
    private RectF mArcRect;

    private boolean mInAmbientMode;
    private Rect mOldBounds;

    private PorterDuffColorFilter mCurrentIconColorFilter;
    private PorterDuffColorFilter mActiveIconColorFilter;
    private PorterDuffColorFilter mAmbientIconColorFilter;

    /**
     * Builds all paints and loads the hand drawables before calling updateStyle, which has to come
     * last because updatePaint writes colors into those paints and renderers.
     */
    public CircleComplicationRenderer(Context context, ComplicationStyle activeStyle,
            ComplicationStyle ambientStyle) {
        super(context);

        Resources res = context.getResources();

        mMainTextPaint = new TextPaint();
        mMainTextPaint.setAntiAlias(true);
        mMainTextPaint.setTextSize(
                res.getDimensionPixelSize(R.dimen.circle_complication_font_size));

        mMainTextPaint.setTypeface(mTypeface);

        mMainTextPaint.setColor(Color.parseColor("#807f7e"));

        // Copies the main paint's antialiasing, typeface and color, so only the text size differs
        // for ranged-value text.
        mMainRangedValueTextPaint = new TextPaint(mMainTextPaint);
        mMainRangedValueTextPaint.setTextSize(res.getDimensionPixelSize(
                R.dimen.circle_complication_ranged_value_main_font_size));

        mMainTextRenderer = new TextRenderer();
        mMainTextRenderer.setPaint(mMainTextPaint);

        mSubTextPaint = new TextPaint();
        mSubTextPaint.setAntiAlias(true);
        mSubTextPaint.setColor(Color.parseColor("#807f7e"));
        mSubTextPaint.setTextSize(
                res.getDimensionPixelSize(R.dimen.circle_complication_small_font_size));
        mSubTextPaint.setTypeface(mTypeface);

        mSubTextRenderer = new TextRenderer();
        mSubTextRenderer.setPaint(mSubTextPaint);

        mIconOnlySize = res.getDimensionPixelSize(
                R.dimen.circle_complication_icon_only_size);
        mIconAndTextSize = res.getDimensionPixelSize(
                R.dimen.circle_complication_icon_text_size);

        mRingWidth = res.getDimensionPixelSize(
                R.dimen.circle_complication_ranged_value_ring_width);
        mRingPadding = res.getDimensionPixelSize(R.dimen.circle_complication_ranged_value_padding);

        mRemainingArcPaint = new Paint();
        mRemainingArcPaint.setStyle(Paint.Style.STROKE);
        mRemainingArcPaint.setStrokeWidth(mRingWidth);
        mRemainingArcPaint.setAntiAlias(true);

        mInProgressArcPaint = new Paint();
        mInProgressArcPaint.setStyle(Paint.Style.STROKE);
        mInProgressArcPaint.setStrokeWidth(mRingWidth);
        mInProgressArcPaint.setAntiAlias(true);

        mHighlightedPaint = new Paint();
        mHighlightedPaint.setColor(Color.WHITE);
        mHighlightedPaint.setAntiAlias(true);
        mHighlightedPaint.setAlpha(HIGHLIGHTED_ALPHA);

        mArcRect = new RectF();

        thinMinute = getContext().getDrawable(R.drawable.second_time_thin_minute);
        thinMinuteAmbient = getContext().getDrawable(R.drawable.second_time_thin_minute_ambient);

        boldMinute = getContext().getDrawable(R.drawable.second_time_minute_hand_bold);
        boldMinuteAmbient = getContext().getDrawable(R.drawable.second_time_minute_hand_bold_ambient);

        // The layer starts on the thin hand; drawRangedValueType re-chooses its drawable on every
        // draw.
        mDrawableLayer = new DrawableLayer();
        mDrawableLayer.setDrawable(thinMinute);

        mInAmbientMode = false;

        updateStyle(activeStyle, ambientStyle);
    }

    /**
     * Order matters: bounds and paints are refreshed before anything is painted, the background
     * goes under the content, and only the background is drawn while the data is inactive at
     * currentTimeMillis.
     */
    @Override
    public void draw(final Canvas canvas, Rect bounds, long currentTimeMillis,
            boolean inAmbientMode, boolean showTapHighlight) {
        recalculateBoundsIfChanged(bounds);

        updatePaintIfModeChanged(inAmbientMode);
        ComplicationData data = getComplicationData();

        if(drawBackground)
            drawComplicationBorder(canvas, bounds, showTapHighlight);

        if (data.isActive(currentTimeMillis)) {
            switch (data.getType()) {
                case ComplicationData.TYPE_SHORT_TEXT:
                    // Text is resolved against the current time on every draw, so time-dependent
                    // texts stay current; the icon and image types skip this step.
                    loadText(currentTimeMillis);
                    drawShortTextType(canvas, bounds);
                    break;
                case ComplicationData.TYPE_RANGED_VALUE:
                    loadText(currentTimeMillis);
                    drawRangedValueType(canvas, bounds);
                    break;
                case ComplicationData.TYPE_ICON:
                    drawIconType(canvas);
                    break;
                case ComplicationData.TYPE_SMALL_IMAGE:
                    drawSmallImageType(canvas, bounds, inAmbientMode);
                    break;
                default:
                    // Other types draw nothing beyond the background and only log.
                    Log.w(TAG, "Unsupported complication data type: " + data);
            }

        }
    }

    /**
     * SRC_IN keeps an icon's alpha and replaces its color with the style's main color, turning
     * icons into single-colored silhouettes; one filter is built per mode and updatePaint chooses
     * between them.
     */
    @Override
    public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        mActiveStyle = activeStyle;
        mAmbientStyle = ambientStyle;

        mActiveIconColorFilter = new PorterDuffColorFilter(mActiveStyle.mainColor,
                PorterDuff.Mode.SRC_IN);
        mAmbientIconColorFilter = new PorterDuffColorFilter(mAmbientStyle.mainColor,
                PorterDuff.Mode.SRC_IN);

        updatePaint();

    }

    /**
     * The main renderer gets the short text and the sub renderer the short title; the draw methods
     * then test each with hasText to choose a layout.
     */
    private void loadText(long currentTimeMillis) {

        mMainTextRenderer.setText(
                ComplicationText.getText(
                        getContext(),
                        getComplicationData().getShortText(),
                        currentTimeMillis)
        );
        mSubTextRenderer.setText(
                ComplicationText.getText(
                        getContext(),
                        getComplicationData().getShortTitle(),
                        currentTimeMillis)
        );
    }

    /**
     * The image is grayscaled and tinted with the sub-text color on each draw. Icon-style images
     * go into a cached square padded by about 8.4% of the width (16 px for a 200-px dial); other
     * images fill the circle through the reused CircularDrawable.
     */
    private void drawSmallImageType(Canvas canvas, Rect bounds, boolean inAmbientMode) {
        Drawable image = getSmallImage();

        if (image != null) {
            image = DrawableUtils.grayscaleAndTintMultiply(image, mSubTextPaint.getColor());
            if (getComplicationData().getImageStyle() ==
                    ComplicationData.IMAGE_STYLE_ICON) {
                if (mSmallImageIconStyleBounds == null) {
                    mSmallImageIconStyleBounds = WatchFaceUtils.
                            calculateInscribedSquareInCircleBounds(bounds,
                                    (int) (bounds.width() * iconPaddingFactor));
                }
                image.setBounds(mSmallImageIconStyleBounds);
                image.setFilterBitmap(true);
                image.draw(canvas);
            } else {
                // Scale png to fill bounds in circular background.

                if (mCircularSmallImage == null) {
                    mCircularSmallImage = new CircularDrawable(image,
                            Math.min(bounds.width(), bounds.height()) / 2);
                }
                // setDrawable rebuilds the shader only when the tinted image object differs from
                // the last one.
                mCircularSmallImage.setDrawable(image);

                // The padding is negated here, -(int)(200 * 0.06) = -12 for a 200-px-wide dial,
                // unlike the positive padding of the icon style.
                mCircularSmallImage.setBounds(WatchFaceUtils.
                        calculateInscribedSquareInCircleBounds(bounds,
                                -(int) (bounds.width() * smallImagePaddingFactor)));

                mCircularSmallImage.draw(canvas);
            }
        }
    }

    /**
     * With a title, the main text goes below and the title above; without one but with an icon,
     * the tinted icon takes the upper slot in mIconBoundsSmall; with neither, the main text is
     * centered.
     */
    private void drawShortTextType(Canvas canvas, Rect bounds) {
        Drawable icon = getIcon();

        if (mSubTextRenderer.hasText()) {
            drawTextBottom(canvas, bounds, mMainTextRenderer);
            drawTextTop(canvas, bounds, mSubTextRenderer);
        } else if (icon != null) {
            icon.setColorFilter(mCurrentIconColorFilter);
            drawTextBottom(canvas, bounds, mMainTextRenderer);
            drawImage(canvas, mIconBoundsSmall, icon);
        } else {
            drawTextCenter(canvas, bounds, mMainTextRenderer);
        }
    }

    /**
     * A lone icon is drawn in the larger centered square, tinted with the current mode's filter.
     */
    private void drawIconType(Canvas canvas) {
        Drawable icon = getIcon();

        if (icon != null) {
            icon.setColorFilter(mCurrentIconColorFilter);
            drawImage(canvas, mIconBoundsBig, icon);
        }
    }


    /**
     * Normalizes the value to its range: min 0, max 200 and value 50 give 0.25, an angle of 61
     * degrees and a hand rotation of -61. A zero or negative range gives 0; the result is not
     * clamped, so a value above max yields more than 1.
     */
    private void drawRangedValueType(Canvas canvas, Rect bounds) {

        ComplicationData data = getComplicationData();
        float value =
                (data.getMaxValue() - data.getMinValue()) > 0 ? (data.getValue() - data.getMinValue()) / (data.getMaxValue() - data.getMinValue()) : 0;

        // Gauge images go first so the hand and the text land on top of them.
        drawRangedValueImages(canvas, bounds,  value);

        float angle = 244f * value;

        // Complication type 0 uses the thin hand, any other the bold one.
        if (ComplicationPainter.sComplicationType == 0) {
            if(!drawBackground)
                mDrawableLayer.setDrawable(thinMinuteAmbient);
            else
                mDrawableLayer.setDrawable(thinMinute);
        } else {
            if(!drawBackground)
                mDrawableLayer.setDrawable(boldMinuteAmbient);
            else
                mDrawableLayer.setDrawable(boldMinute);
        }

        // Rotation runs from -122 at value 0 to +122 at value 1.
        mDrawableLayer.setRotation(-maxAngle + angle);
        mDrawableLayer.onDraw(canvas, bounds, false);

        if (mMainTextRenderer.hasText()) {

            // Swapped to the larger ranged-value size and restored at the end, since short-text
            // drawing uses the same renderer.
            mMainTextRenderer.setPaint(mMainRangedValueTextPaint);

            if (mSubTextRenderer.hasText()) {
                // The main text gets a relative top padding of 0.3 and the title 0.7; a lone text
                // uses 0.5.
                drawText(canvas, bounds, mMainTextRenderer, 0.3f);
                drawText(canvas, bounds, mSubTextRenderer, 0.7f);
            } else {
                drawText(canvas, bounds, mMainTextRenderer, 0.5f);
            }

            mMainTextRenderer.setPaint(mMainTextPaint);
        } else if (mSubTextRenderer.hasText()) {
            drawText(canvas, bounds, mSubTextRenderer, 0.5f);
        }
    }

    /**
     * Draws the gauge that sits under the hand: the gray backdrop when a background is drawn, then
     * the progress image cut back to the current value, then the indicator marks and the center
     * cap, each as a new CircularDrawable sized to the bounds.
     */
    void drawRangedValueImages(Canvas canvas, Rect bounds, float value) {


        if (drawBackground) {

            Drawable rangedShadowImage = getContext().getDrawable(R.drawable.ranged_value_gray);

            CircularDrawable rangedShadow = new CircularDrawable(rangedShadowImage,
                    Math.min(bounds.width(), bounds.height()) / 2);

            rangedShadow.setBounds(bounds);

            rangedShadow.draw(canvas);
        }


        RectF progressMaskRect = new RectF(bounds);

        // The progress image goes into an offscreen layer so the DST_OUT erase below removes only
        // its pixels and leaves the backdrop already on the canvas; restore composites the layer
        // back.
        canvas.saveLayer(progressMaskRect, new Paint(), Canvas.ALL_SAVE_FLAG);

        // The mask rect is inset by 2 px only after it has served as the layer bounds, so the
        // erase wedge stays just inside the edge.
        progressMaskRect.set(progressMaskRect.left + 2, progressMaskRect.top + 2, progressMaskRect.right - 2, progressMaskRect.bottom - 2);


        if (scaledDrawable != null && mScale != -1.0f) {

            // Red image tinted with the style accent when a background is drawn, the white ambient
            // image otherwise.
            Drawable progressImage = scaledDrawable.getScaledDrawable( drawBackground ? R.drawable.ranged_value_red : R.drawable.ranged_value_ambient_white, mScale );

            if ( drawBackground )
                DrawableUtils.applyColor(progressImage, mActiveStyle.accentColor);

            progressImage.setBounds( bounds );
            progressImage.draw(canvas);
        }

        // Erases the part of the progress image beyond the current value.
        Paint progressMaskPaint = new Paint();
        progressMaskPaint.setColor(Color.BLACK);
        progressMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        float angle = 244f * value;

        // The wedge starts where the value ends and covers the rest of the 244-degree span. For
        // value 0.5 the start is -122 + 122 - 90 = -90, the top, with a sweep of 122; value 0
        // erases the whole span from -212, and value 1 gives a sweep of 0. useCenter true makes it
        // a pie slice reaching the middle.
        canvas.drawArc(progressMaskRect, -maxAngle + angle + RANGED_VALUE_START_ANGLE, 244f - angle, true, progressMaskPaint);

        canvas.restore();


        // Indicators and center cap use their ambient variants when no background is drawn.
        Drawable rangedValueIndicatorsImage = getContext().getDrawable( !drawBackground ? R.drawable.ranged_value_ambient_indicators : R.drawable.ranged_value_indicators);

        CircularDrawable rangedValueIndicators = new CircularDrawable(rangedValueIndicatorsImage,
                Math.min(bounds.width(), bounds.height()) / 2);

        rangedValueIndicators.setBounds(bounds);

        rangedValueIndicators.draw(canvas);


        Drawable middle =  getContext().getDrawable( !drawBackground ? R.drawable.second_time_middle_ambient : R.drawable.second_time_middle);

        CircularDrawable circularMiddle = new CircularDrawable(middle,
                Math.min(bounds.width(), bounds.height()) / 2);

        circularMiddle.setBounds(bounds);

        circularMiddle.draw(canvas);
    }

    /**
     * Bottom gravity with a relative bottom padding of 0.55; drawShortTextType uses this for the
     * title above the main text.
     */
    private void drawTextTop(Canvas canvas, Rect bounds, TextRenderer textRenderer) {
        textRenderer.setRelativePadding(0, 0, 0, 0.55f);
        textRenderer.setGravity(Gravity.BOTTOM);

        bounds = updateBounds(bounds);

        textRenderer.draw(canvas, bounds);
    }

    /**
     * Top gravity with a relative top padding of 0.46; drawShortTextType uses this for the main
     * text below the title or icon.
     */
    private void drawTextBottom(Canvas canvas, Rect bounds, TextRenderer textRenderer) {
        textRenderer.setRelativePadding(0, 0.45999998f, 0, 0);
        textRenderer.setGravity(Gravity.TOP);

        bounds = updateBounds(bounds);

        textRenderer.draw(canvas, bounds);
    }

    private void drawTextCenter(Canvas canvas, Rect bounds, TextRenderer textRenderer) {
        textRenderer.setRelativePadding(0, 0, 0, 0);
        textRenderer.setGravity(Gravity.CENTER);

        bounds = updateBounds(bounds);

        textRenderer.draw(canvas, bounds);
    }

    /**
     * The relative top padding top sets how far down the centered text goes; drawRangedValueType
     * passes 0.3, 0.5 or 0.7.
     */
    private void drawText(Canvas canvas, Rect bounds, TextRenderer textRenderer, float top) {
        textRenderer.setRelativePadding(0, top, 0, 0);
        textRenderer.setGravity(Gravity.CENTER);

        bounds = updateBounds(bounds);

        textRenderer.draw(canvas, bounds);
    }

    /**
     * Returns a new rect trimmed by 15% of the width on each side and leaves the caller's rect
     * untouched; a 200-px-wide dial loses 30 px per side, leaving 140 px for text.
     */
    private Rect updateBounds(Rect bounds) {
        float horizontalPadding = bounds.width() * 0.15F;

        RectF rectf = new RectF(bounds.left + horizontalPadding, bounds.top,
                bounds.right - horizontalPadding, bounds.bottom);

        bounds = new Rect();
        rectf.round(bounds);

        return bounds;
    }

    /**
     * The background image is loaded and wrapped anew on every call; the tap highlight is a
     * half-transparent white disc with a radius of half the shorter side, drawn over it.
     */
    private void drawComplicationBorder(Canvas canvas, Rect bounds, boolean showTapHighlight) {

        Drawable backgroundImage = getContext().getDrawable(R.drawable.bg_chrono2);

        CircularDrawable circularBackground = new CircularDrawable(backgroundImage,
                Math.min(bounds.width(), bounds.height()) / 2);

        circularBackground.setBounds(bounds);
        circularBackground.setAlpha(255);

        circularBackground.draw(canvas);
        if (showTapHighlight) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                    Math.min(bounds.width(), bounds.height()) / 2f, mHighlightedPaint);
        }
    }

    /**
     * The icon filter follows mInAmbientMode, while the text colors follow drawBackground: the
     * main text gets the active or ambient main color, the title the active shadow color or the
     * ambient main color. The arc paints always take active-style colors.
     */
    @Override
    public void updatePaint() {
        mCurrentIconColorFilter = mInAmbientMode ? mAmbientIconColorFilter : mActiveIconColorFilter;

        int color = drawBackground ?
                mActiveStyle.mainColor : mAmbientStyle.mainColor;

        mMainTextPaint.setColor(color);
        mMainRangedValueTextPaint.setColor(color);
        mMainTextRenderer.setPaint(mMainTextPaint);

        mSubTextPaint.setColor(drawBackground ?
                mActiveStyle.shadowColor : mAmbientStyle.mainColor);
        mSubTextRenderer.setPaint(mSubTextPaint);

        mInProgressArcPaint.setColor(mActiveStyle.accentColor);
        mRemainingArcPaint.setColor(mActiveStyle.shadowColor);
    }

    /**
     * Paints are rebuilt only when the mode changes, not on every frame.
     */
    private void updatePaintIfModeChanged(boolean inAmbientMode) {
        if (mInAmbientMode != inAmbientMode) {
            mInAmbientMode = inAmbientMode;
            updatePaint();
        }
    }

    /**
     * Runs only when the bounds differ by value from the last seen. With center (100,100) and an
     * icon-and-text size of 40, the small icon rect is (80,60,120,100), a square resting on the
     * center line; the big icon rect is a square of mIconOnlySize centered on the dial.
     */
    private void recalculateBoundsIfChanged(Rect bounds) {
        if (!Objects.equals(mOldBounds, bounds)) {
            float centerX = bounds.exactCenterX();
            float centerY = bounds.exactCenterY();

            float halfIconAndTextSize = mIconAndTextSize / 2f;
            float halfIconSize = mIconOnlySize / 2f;
            mIconBoundsSmall = new Rect(
                    (int) (centerX - halfIconAndTextSize),
                    (int) (centerY - mIconAndTextSize),
                    (int) (centerX + halfIconAndTextSize),
                    (int) (centerY)
            );

            mIconBoundsBig =
                    new Rect(
                            (int) (centerX - halfIconSize),
                            (int) (centerY - halfIconSize),
                            (int) (centerX + halfIconSize),
                            (int) (centerY + halfIconSize)
                    );

            // The ring rect is inset so that a ring stroke of mRingWidth, its padding and a 5-px
            // margin fit inside the bounds.
            float padding = mRingPadding + mRingWidth + 5f;

            mArcRect = new RectF(
                    bounds.left + padding,
                    bounds.top + padding,
                    bounds.right - padding,
                    bounds.bottom - padding
            );

            mOldBounds = bounds;

            // The icon-style small-image rect depends on the bounds, so it is dropped here and
            // rebuilt lazily.
            mSmallImageIconStyleBounds = null;
        }
    }
}
