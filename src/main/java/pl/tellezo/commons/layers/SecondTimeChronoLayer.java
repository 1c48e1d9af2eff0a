/*
 * Draws a second clock dial: an hour hand, a minute hand and an AM/PM indicator, all shifted by a
 * common time offset, drawn over a background and under a center piece. The constructor stacks
 * five child layers into one compound layer. init wraps that compound layer and calls
 * updateGraphics, which picks the drawables from the hand type and the ambient-mode flag.
 * setHandType and setDisableAmbientMode each store their value and rerun updateGraphics, so the
 * drawables follow both settings at once.
 */
package pl.tellezo.commons.layers;

import static pl.tellezo.commons.HandTypes.HAND_TYPE_BOLD;
import static pl.tellezo.commons.HandTypes.HAND_TYPE_MEDIUM;
import static pl.tellezo.commons.HandTypes.HAND_TYPE_THIN;

import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.AmPmDrawableLayer;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.layers.DrawableLayer;
import co.smartwatchface.library.ui.layers.HourHandLayer;
import co.smartwatchface.library.ui.layers.MinuteHandLayer;
import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;

public class SecondTimeChronoLayer extends ChronoLayer {
    /**
     * Child layers are added in this order: background, AM/PM, hour hand, minute hand, then the
     * center piece.
     */
    private final CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private ScaledDrawable mScaledDrawable;
    private DrawableLayer mBgLayer;
    private AmPmDrawableLayer mAmPmLayer;
    private HourHandLayer mHourHandLayer;
    private MinuteHandLayer mMinuteHandLayer;
    private DrawableLayer mScrewLayer;
    private final float mScale;
    /**
     * Starts as the thin type, which is also the fallback branch in updateGraphics.
     */
    private String mHandType = HAND_TYPE_THIN;
    /**
     * When true, updateGraphics gives each layer a single drawable instead of an active and dimmed
     * pair.
     */
    private boolean mDisableAmbientMode = false;

    public SecondTimeChronoLayer(ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        mAmPmLayer = new AmPmDrawableLayer();
        mCompoundLayer.addLayer(mAmPmLayer);

        mHourHandLayer = new HourHandLayer();
        mCompoundLayer.addLayer(mHourHandLayer);

        mMinuteHandLayer = new MinuteHandLayer();
        mCompoundLayer.addLayer(mMinuteHandLayer);

        mScrewLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mScrewLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        // Wraps the compound layer built in the constructor, then loads drawables into the child
        // layers that already exist.
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    /**
     * Stores the type and reloads every drawable, not only the hands.
     */
    public void setHandType(String type) {
        mHandType = type;
        updateGraphics();
    }

    /**
     * Reloads all drawables, since the flag decides between single drawables and active/dimmed
     * pairs.
     */
    public void setDisableAmbientMode(boolean disableAmbientMode) {
        mDisableAmbientMode = disableAmbientMode;
        updateGraphics();
    }

    /**
     * Forwards the same offset unchanged to the three time-driven layers; the background and the
     * center piece take no offset.
     */
    public void setTimeOffset(long offset) {
        mHourHandLayer.setTimeOffset(offset);
        mMinuteHandLayer.setTimeOffset(offset);
        mAmPmLayer.setTimeOffset(offset);
    }

    /**
     * Picks drawables in two steps. The ambient flag chooses between one drawable per layer and an
     * active/dimmed pair, then the hand type chooses the hand images. BOLD and MEDIUM both load
     * the bold hand images; any other type, thin included, loads the thin ones.
     */
    private void updateGraphics() {
        if (mDisableAmbientMode) {
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.second_time_bg));
            mAmPmLayer.setAmDrawable(getScaledDrawable(R.drawable.second_time_am));
            mAmPmLayer.setPmDrawable(getScaledDrawable(R.drawable.second_time_pm));
            mScrewLayer.setDrawable(getScaledDrawable(R.drawable.second_time_middle));

            // equals is called on the constant, not on mHandType, and an unmatched value drops
            // through to the thin hands.
            if (HAND_TYPE_BOLD.equals(mHandType)) {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
            } else if (HAND_TYPE_MEDIUM.equals(mHandType)) {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
            } else {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_thin));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_thin));
            }
        } else {
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_bg));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_bg_ambient));

            // The AM/PM layer takes four drawables here, an active and a dimmed variant for each
            // of AM and PM.
            mAmPmLayer.setActiveAmDrawable(getScaledDrawable(R.drawable.second_time_am));
            mAmPmLayer.setActivePmDrawable(getScaledDrawable(R.drawable.second_time_pm));
            mAmPmLayer.setDimmedAmDrawable(getScaledDrawable(R.drawable.second_time_am_ambient));
            mAmPmLayer.setDimmedPmDrawable(getScaledDrawable(R.drawable.second_time_pm_ambient));

            mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_middle));
            mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_middle_ambient));

            if (HAND_TYPE_BOLD.equals(mHandType)) {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold_ambient));

                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold_ambient));
            } else if (HAND_TYPE_MEDIUM.equals(mHandType)) {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold_ambient));

                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold_ambient));
            } else {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_thin));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_thin_ambient));

                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_thin));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_thin_ambient));
            }
        }
    }

    /**
     * Scales the drawable at mScale, then tints it with DrawableUtils.applyColor.
     */
    protected Drawable getScaledDrawableWithColor(int id, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(id, mScale), color);
    }

    /**
     * Loads drawable id at the scale given to the constructor.
     */
    protected Drawable getScaledDrawable(int id) {
        return mScaledDrawable.getScaledDrawable(id, mScale);
    }
}
