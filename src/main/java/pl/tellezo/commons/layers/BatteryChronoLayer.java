/*
 * Draws a round battery gauge as a stack of four layers (background, tinted progress arc, pointer
 * hand and center piece) inside one compound layer that init hands to the watch face. The
 * constructor builds the layers; each setter stores its value and calls updateGraphics, which
 * reassigns all drawables from the current color, hand type and ambient flag, while
 * setBatteryPercent only moves the arc and pointer. Drawables are fetched through the
 * ScaledDrawable and scale given at construction.
 */
package pl.tellezo.commons.layers;

import static pl.tellezo.commons.HandTypes.HAND_TYPE_THIN;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.layers.PointerProgressLayer;
import co.smartwatchface.library.ui.layers.RoundProgressLayer;
import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;

public class BatteryChronoLayer extends ChronoLayer {

    private final CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private final ScaledDrawable mScaledDrawable;
    private final float mScale;

    /**
     * Fully qualified so the library DrawableLayer is used rather than the DrawableLayer declared
     * in this package.
     */
    private co.smartwatchface.library.ui.layers.DrawableLayer mBgLayer;
    private RoundProgressLayer mProgressLayer;
    private co.smartwatchface.library.ui.layers.DrawableLayer mScrewLayer;
    private PointerProgressLayer mPointerLayer;

    private boolean mDisableAmbientMode = false;
    /** Used until setStyleColor is called. */
    private int mThemeColor = Color.WHITE;
    private String mHandType = HAND_TYPE_THIN;

    public BatteryChronoLayer(ScaledDrawable sd, float scale) {
        mScaledDrawable = sd;
        mScale = scale;

        mBgLayer = new co.smartwatchface.library.ui.layers.DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        // Starts at full progress from angle 180 until setBatteryPercent supplies a reading.
        mProgressLayer = new RoundProgressLayer();
        mProgressLayer.setReversedDirection(true);
        mProgressLayer.setProgress(1.0f);
        mProgressLayer.setStartAngle(180);
        mCompoundLayer.addLayer(mProgressLayer);

        mPointerLayer = new PointerProgressLayer();
        mPointerLayer.setProgress(1.0f);
        mPointerLayer.setStartAngle(180);
        mPointerLayer.setAngleRange(360.0f);
        mCompoundLayer.addLayer(mPointerLayer);

        mScrewLayer = new co.smartwatchface.library.ui.layers.DrawableLayer();
        mCompoundLayer.addLayer(mScrewLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        // The compound layer is wrapped only here, and updateGraphics runs again so the drawables
        // reflect any setters called before init.
        this.setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setStyleColor(int color) {
        mThemeColor = color;
        // Tinted through DrawableUtils.applyColor, which replaces the drawable's RGB with the
        // color and keeps its alpha, so the indicator shape stays and only its color changes.
        mProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.battery_indicator, color));
        updateGraphics();
    }

    public void setHandType(String type) {
        mHandType = type;
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbient) {
        mDisableAmbientMode = disableAmbient;
        updateGraphics();
    }

    /**
     * Any hand type other than HAND_TYPE_THIN, including "Medium", selects the bold hand
     * drawables. With ambient disabled each layer gets one drawable for both states, so ambient
     * looks like interactive mode; otherwise separate ambient drawables are set.
     */
    private void updateGraphics() {
        if (mDisableAmbientMode) {
            if (HAND_TYPE_THIN.equals(mHandType)) {
                mPointerLayer.setPointerDrawable(getScaledDrawable(R.drawable.battery_hand_thin));
            } else {
                mPointerLayer.setPointerDrawable(getScaledDrawable(R.drawable.battery_hand_bold));
            }
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.battery_bg));
            mProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.battery_indicator, mThemeColor));
            mScrewLayer.setDrawable(getScaledDrawable(R.drawable.battery_middle));
        } else {
            if (HAND_TYPE_THIN.equals(mHandType)) {
                mPointerLayer.setActivePointerDrawable(getScaledDrawable(R.drawable.battery_hand_thin));
                mPointerLayer.setDimmedPointerDrawable(getScaledDrawable(R.drawable.battery_hand_thin_ambient));
            } else {
                mPointerLayer.setActivePointerDrawable(getScaledDrawable(R.drawable.battery_hand_bold));
                mPointerLayer.setDimmedPointerDrawable(getScaledDrawable(R.drawable.battery_hand_bold_ambient));
            }

            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.battery_bg));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.battery_bg_ambient));
            mProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.battery_indicator, mThemeColor));
            // The dimmed indicator is left untinted, so in this branch the theme color shows only
            // in interactive mode.
            mProgressLayer.setDimmedProgressDrawable(getScaledDrawable(R.drawable.battery_indicator_ambient));
            mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.battery_middle));
            mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.battery_middle_ambient));
        }
    }

    /**
     * Passed unchanged to both layers, on the same scale as the 1.0f full value set in the
     * constructor, so 0.5f shows half.
     */
    public void setBatteryPercent(float percent) {
        mProgressLayer.setProgress(percent);
        mPointerLayer.setProgress(percent);
    }

    /**
     * Each call fetches a drawable, sets its color filter and returns that same drawable.
     */
    protected Drawable getScaledDrawableWithColor(int res, int tintColor) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(res, mScale), tintColor);
    }

    protected Drawable getScaledDrawable(int res) {
        return mScaledDrawable.getScaledDrawable(res, mScale);
    }
}
