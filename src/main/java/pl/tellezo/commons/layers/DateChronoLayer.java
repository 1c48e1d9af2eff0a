/*
 * Draws a date dial: a background, a grey text layer, a white text segment and a tinted indicator
 * that both span one fixed arc placed by today's weekday, and the two-digit day of month near the
 * middle. The constructor builds the layers; the color and ambient setters store their value and
 * call updateGraphics to reassign drawables, and onDraw recomputes the arc position from the watch
 * face calendar on every frame. Drawables come from the ScaledDrawable at the scale given at
 * construction.
 */
package pl.tellezo.commons.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

import co.smartwatchface.library.ui.TypefaceFactory;
import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.layers.DayOfMonthLayer;
import co.smartwatchface.library.ui.layers.RoundProgressLayer;
import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.Fonts;
import pl.tellezo.commons.R;

public class DateChronoLayer extends ChronoLayer {

    private final ScaledDrawable mScaledDrawable;
    private final float mScale;

    private co.smartwatchface.library.ui.layers.DrawableLayer mDateBgLayer;
    private RoundProgressLayer mDayOfWeekLayer;
    private co.smartwatchface.library.ui.layers.DrawableLayer mDayOfWeekGray;
    private RoundProgressLayer mProgressLayer;
    private CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();

    private boolean mDisableAmbientMode = false;
    private int mThemeColor = Color.WHITE;

    /**
     * Pads single digits with a leading zero: char '0' plus a String concatenates, so 7 becomes
     * "07" while 12 stays "12".
     */
    private static final DayOfMonthLayer.DayOfMonthFormatter DAY_OF_MONTH_FORMATTER = new DayOfMonthLayer.DayOfMonthFormatter() {
        @Override
        public String formatDayOfMonth(int dayOfMonth) {
            return dayOfMonth < 10 ? '0' + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
        }
    };

    private static final float PROGRESS_MARGIN = 16f;
    /**
     * Width of the arc both progress layers span; onDraw centers it on the weekday's angle by
     * subtracting half of it.
     */
    private static final float PROGRESS_ANGLE = 49.142857f;

    public DateChronoLayer(Context c, ScaledDrawable sd, float scale) {
        mScaledDrawable = sd;
        mScale = scale;

        mDateBgLayer = new co.smartwatchface.library.ui.layers.DrawableLayer();
        mCompoundLayer.addLayer(mDateBgLayer);

        mDayOfWeekGray = new co.smartwatchface.library.ui.layers.DrawableLayer();
        // Needs mScaledDrawable and mScale already assigned above; this drawable is set once here
        // and is not touched by updateGraphics.
        mDayOfWeekGray.setDrawable(getScaledDrawable(R.drawable.date_text_grey));
        mCompoundLayer.addLayer(mDayOfWeekGray);

        // Both progress layers share the same arc width and direction, and onDraw gives them the
        // same start angle, so the white text and the indicator always cover the same arc.
        mDayOfWeekLayer = new RoundProgressLayer();
        mDayOfWeekLayer.setProgressAngle(PROGRESS_ANGLE);
        mDayOfWeekLayer.setReversedDirection(true);
        mCompoundLayer.addLayer(mDayOfWeekLayer);

        mProgressLayer = new RoundProgressLayer();
        mProgressLayer.setProgressAngle(PROGRESS_ANGLE);
        mProgressLayer.setReversedDirection(true);
        mCompoundLayer.addLayer(mProgressLayer);

        DayOfMonthLayer dayOfMonthLayer = new DayOfMonthLayer();
        // Text size follows the same scale factor as the drawables.
        dayOfMonthLayer.setTextSize(28f * mScale);
        dayOfMonthLayer.setTypeface(TypefaceFactory.get(c, Fonts.HELVETICA_NEUE));
        dayOfMonthLayer.setPositionX(319f / 640f);
        dayOfMonthLayer.setPositionY(317f / 640f);
        dayOfMonthLayer.setDayOfMonthFormatter(DAY_OF_MONTH_FORMATTER);
        mCompoundLayer.addLayer(dayOfMonthLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        this.setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setStyleColor(int color) {
        mThemeColor = color;
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbient) {
        mDisableAmbientMode = disableAmbient;
        updateGraphics();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to the arc's center angle; any value outside SUNDAY to SATURDAY
     * falls through to 0.
     */
    private static float getDayAngle(int day) {
        float angle = 0.0f;

        switch (day) {
            case Calendar.SUNDAY:
                angle = 155.0f;
                break;

            case Calendar.MONDAY:
                angle = 211.0f;
                break;

            case Calendar.TUESDAY:
                angle = 266.0f;
                break;

            case Calendar.WEDNESDAY:
                angle = 317.0f;
                break;

            case Calendar.THURSDAY:
                angle = 8.5f;
                break;

            case Calendar.FRIDAY:
                angle = 55.0f;
                break;

            case Calendar.SATURDAY:
                angle = 103.0f;
                break;
        }

        return angle;
    }

    private void updateGraphics() {
        // With ambient disabled, each layer shows the same drawables in both states and the grey
        // text stays visible when dimmed; otherwise the dimmed state gets separate ambient
        // drawables, hides the grey text and has a null indicator drawable.
        if (mDisableAmbientMode) {
            mDateBgLayer.setDrawable(getScaledDrawable(R.drawable.date_bg));
            mDayOfWeekGray.setVisibleWhenDimmed(true);
            mProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.date_indicator_red, mThemeColor));
            mDayOfWeekLayer.setProgressDrawable(getScaledDrawable(R.drawable.date_text_white));
        } else {
            mDateBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.date_bg));
            mDateBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.date_bg_ambient));
            mDayOfWeekGray.setVisibleWhenDimmed(false);
            mProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.date_indicator_red, mThemeColor));
            mProgressLayer.setDimmedProgressDrawable(null);
            mDayOfWeekLayer.setActiveProgressDrawable(getScaledDrawable(R.drawable.date_text_white));
            mDayOfWeekLayer.setDimmedProgressDrawable(getScaledDrawable(R.drawable.date_text_ambient));
        }
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        // Recomputed each frame so the arc follows the date: on Monday the anchor is 211, so both
        // layers start at 211 - 24.571 = 186.43 degrees. The start angles are set before
        // super.onDraw so this frame is drawn with them.
        float anchorAngle = getDayAngle(watchFace.getCalendar().get(Calendar.DAY_OF_WEEK));
        float startAngle = anchorAngle - (PROGRESS_ANGLE / 2.0f);
        mDayOfWeekLayer.setStartAngle(startAngle);
        mProgressLayer.setStartAngle(startAngle);
        super.onDraw(watchFace, canvas);
    }

    protected Drawable getScaledDrawableWithColor(int res, int tintColor) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(res, mScale), tintColor);
    }

    protected Drawable getScaledDrawable(int res) {
        return mScaledDrawable.getScaledDrawable(res, mScale);
    }
}
