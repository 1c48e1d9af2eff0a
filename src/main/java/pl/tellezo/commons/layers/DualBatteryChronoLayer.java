/*
 * Draws two battery gauges side by side, one driven by setWatchBatteryPercent and one by
 * setPhoneBatteryPercent, each made of a round progress arc and a pointer layer turned over the
 * same span of angles. The constructor builds six child layers into one compound layer. init hands
 * that compound layer to the base class with setWrappedLayer and then loads the drawables through
 * updateGraphics. updateGraphics reads mDisableAmbientMode and mStyleColor, so a change to either
 * shows only when updateGraphics runs again.
 */
package pl.tellezo.commons.layers;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.layers.DrawableLayer;
import co.smartwatchface.library.ui.layers.RoundProgressLayer;
import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;

public class DualBatteryChronoLayer extends ChronoLayer {
    /**
     * Holds every child layer, added by the constructor in order from the background first to the
     * two pointers last.
     */
    private final CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    /**
     * Scale factor and drawable source read by every getScaledDrawable helper below.
     */
    private final float mScale;
    private final ScaledDrawable mScaledDrawable;
    private DrawableLayer mBgLayer;
    private DrawableLayer mBatteryIndicatorsLayer;
    private RoundProgressLayer mWatchProgressLayer;
    private RoundProgressLayer mPhoneProgressLayer;
    private DrawableLayer mWatchPointerLayer;
    private DrawableLayer mPhonePointerLayer;
    /**
     * When true, updateGraphics gives each layer a single drawable instead of separate active and
     * dimmed ones.
     */
    private boolean mDisableAmbientMode = false;
    /**
     * Tint for the two arcs in their active or single state; the dimmed arcs use white instead.
     */
    private int mStyleColor = Color.RED;

    public DualBatteryChronoLayer(ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        mBatteryIndicatorsLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBatteryIndicatorsLayer);

        // The watch arc starts at 30 degrees and spans up to 120, so it covers 30 to 150, the same
        // range that setWatchBatteryPercent sweeps the watch pointer over; progress 1 shows it
        // full until a reading arrives.
        mWatchProgressLayer = new RoundProgressLayer();
        mWatchProgressLayer.setProgress(1f);
        mWatchProgressLayer.setStartAngle(30f);
        mWatchProgressLayer.setMaxAngle(120f);
        mWatchProgressLayer.setPositionX(0.365625f);
        mCompoundLayer.addLayer(mWatchProgressLayer);

        // Mirror of the watch arc: reversed direction and a start of -30 make it cover -30 to
        // -150, which matches the phone pointer formula.
        mPhoneProgressLayer = new RoundProgressLayer();
        mPhoneProgressLayer.setReversedDirection(true);
        mPhoneProgressLayer.setProgress(1f);
        mPhoneProgressLayer.setStartAngle(-30f);
        mPhoneProgressLayer.setMaxAngle(120f);
        mPhoneProgressLayer.setPositionX(0.631250f);
        mCompoundLayer.addLayer(mPhoneProgressLayer);

        mWatchPointerLayer = new DrawableLayer();
        // 90 is the angle setWatchBatteryPercent gives for a reading of 0.5, so the pointer starts
        // mid-scale.
        mWatchPointerLayer.setRotation(90);
        mWatchPointerLayer.setPositionX(0.378125f);
        mCompoundLayer.addLayer(mWatchPointerLayer);

        mPhonePointerLayer = new DrawableLayer();
        // -90 is the angle setPhoneBatteryPercent gives for a reading of 0.5.
        mPhonePointerLayer.setRotation(-90);
        mPhonePointerLayer.setPositionX(0.615625f);
        mCompoundLayer.addLayer(mPhonePointerLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        // Wraps the compound layer built in the constructor, then fills it; the child layers
        // already exist, so updateGraphics only sets their drawables.
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    // Hand type has no effect on this layer.
    public void setHandType(String type) {
    }

    public void setDisableAmbientMode(boolean disableAmbientMode) {
        mDisableAmbientMode = disableAmbientMode;
        updateGraphics();
    }

    /**
     * With ambient mode disabled, each layer gets one drawable through setDrawable or
     * setProgressDrawable. Otherwise each layer gets an active drawable and a dimmed one, and the
     * dimmed arcs are tinted white rather than mStyleColor. Each hand passes the same PointF in
     * both branches and for both variants, so the two images of a hand share it.
     */
    private void updateGraphics() {
        if (mDisableAmbientMode) {
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_bg2));
            mWatchPointerLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_hand_left, new PointF(0.39285713f, 0.86904764f)));
            mPhonePointerLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_hand_right, new PointF(0.53571427f, 0.85897434f)));
            mBatteryIndicatorsLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_bg));
            mWatchProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_left, mStyleColor));
            mPhoneProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_right, mStyleColor));
        } else {
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_bg2));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_bg2_ambient));

            mWatchPointerLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_hand_left, new PointF(0.39285713f, 0.86904764f)));
            mWatchPointerLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_hand_left_ambient, new PointF(0.39285713f, 0.86904764f)));
            mPhonePointerLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_hand_right, new PointF(0.53571427f, 0.85897434f)));
            mPhonePointerLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_hand_right_ambient, new PointF(0.53571427f, 0.85897434f)));

            mBatteryIndicatorsLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_bg));
            mBatteryIndicatorsLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_bg_ambient));

            mWatchProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_left, mStyleColor));
            mWatchProgressLayer.setDimmedProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_left, Color.WHITE));
            mPhoneProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_right, mStyleColor));
            mPhoneProgressLayer.setDimmedProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_right, Color.WHITE));
        }
    }

    /**
     * Sets the arc fill and turns the pointer by 120 * (1 - percent) + 30: 1 gives 30 degrees, 0.5
     * gives 90 and 0 gives 150. percent is a 0 to 1 fraction, the same value passed to
     * setProgress.
     */
    public void setWatchBatteryPercent(float percent) {
        mWatchProgressLayer.setProgress(percent);
        mWatchPointerLayer.setRotation(120 * (1f - percent) + 30);
    }

    /**
     * Negated form of the watch formula: 1 gives -30 degrees, 0.5 gives -90 and 0 gives -150, so
     * this pointer mirrors the watch side.
     */
    public void setPhoneBatteryPercent(float percent) {
        mPhoneProgressLayer.setProgress(percent);
        mPhonePointerLayer.setRotation(-120 * (1f - percent) - 30f);
    }

    /**
     * Stores the tint only; it reaches the arcs the next time updateGraphics runs, from init or
     * setDisableAmbientMode.
     */
    public void setStyleColor(int color) {
        mStyleColor = color;
    }

    /**
     * Fetches the drawable scaled at mScale and passes it through DrawableUtils.applyColor with
     * the given color.
     */
    protected Drawable getScaledDrawableWithColor(int id, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(id, mScale), color);
    }

    protected Drawable getScaledDrawable(int id) {
        return mScaledDrawable.getScaledDrawable(id, mScale);
    }

    /**
     * Like the one-argument form, but also passes the point p to the scaled-drawable source.
     */
    protected Drawable getScaledDrawable(int id, PointF p) {
        return mScaledDrawable.getScaledDrawable(id, mScale, p);
    }
}
