/*
 * Draws a weather dial: a temperature number in the middle, an arrow turned to the sector for the
 * current weather icon, and a highlighted arc over that sector laid on a grey text layer.
 * setTemperature stores the Kelvin value and the icon and looks up the sector in ICON_TO_POSITION.
 * It then refreshes the text, arrow and arc through updateTemperature and the drawables through
 * updateGraphics. setTemperatureFormat refreshes only the text and the sector. setStyleColor and
 * setDisableAmbientMode rerun updateGraphics, and init wraps the compound layer before loading the
 * drawables.
 */
package pl.tellezo.commons.layers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import co.smartwatchface.library.model.TemperatureFormat;
import co.smartwatchface.library.model.WeatherIcon;
import co.smartwatchface.library.ui.TypefaceFactory;
import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.layers.DrawableLayer;
import co.smartwatchface.library.ui.layers.RoundProgressLayer;
import co.smartwatchface.library.ui.layers.TextLayer;
import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import java.util.HashMap;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.Fonts;
import pl.tellezo.commons.R;

public class WeatherChronoLayer extends ChronoLayer {
    /**
     * Each position is a center angle in degrees for the arrow and a sweep width in degrees for
     * the highlight arc, which is centered on that angle.
     */
    private static final HighlightPosition STORM_POSITION = new HighlightPosition(-140, 80);
    private static final HighlightPosition RAIN_POSITION = new HighlightPosition(-70, 60);
    private static final HighlightPosition CLOUDS_POSITION = new HighlightPosition(5, 90);
    private static final HighlightPosition MIST_POSITION = new HighlightPosition(75, 50);
    private static final HighlightPosition CLEAR_POSITION = new HighlightPosition(140, 80);
    /**
     * Maps icons to sectors, with several icons sharing one; SNOW uses the rain sector. An icon
     * not listed gets null from get, and setHighlightPosition treats null as no highlight.
     */
    private static final HashMap<WeatherIcon, HighlightPosition> ICON_TO_POSITION;
    /**
     * Base text size, multiplied by the scale in the constructor; a scale of 1.5 gives 42.
     */
    private static final float FONT_SIZE = 28;

    static {
        ICON_TO_POSITION = new HashMap<WeatherIcon, HighlightPosition>();
        ICON_TO_POSITION.put(WeatherIcon.CLEAR_SKY, CLEAR_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.FEW_CLOUDS, CLOUDS_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.BROKEN_CLOUDS, CLOUDS_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.MIST, MIST_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.RAIN, RAIN_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.SCATTERED_CLOUDS, CLOUDS_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.SHOWER_RAIN, RAIN_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.SNOW, RAIN_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.THUNDERSTORM, STORM_POSITION);
    }

    private final float mScale;
    private final ScaledDrawable mScaledDrawable;
    private CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private DrawableLayer mBgLayer;
    private TextLayer mTemperatureLayer;
    private DrawableLayer mMiddleLayer;
    private DrawableLayer mArrowLayer;
    private DrawableLayer mWeatherGrayLayer;
    private RoundProgressLayer mWeatherHighlight;
    /**
     * Default unit, also used when setTemperatureFormat receives null.
     */
    private TemperatureFormat mTemperatureFormat = TemperatureFormat.FAHRENHEIT;
    private HighlightPosition mWeatherHighlightPosition = null;
    /**
     * Kelvin value. Any negative value, including this starting -1, shows an empty temperature
     * text.
     */
    private double mTemperature = -1;
    /**
     * Only compared with SNOW, to choose between the snow and rain text drawables.
     */
    private WeatherIcon mIcon = null;
    private int mThemeColor = Color.WHITE;
    private boolean mDisableAmbientMode = false;

    public WeatherChronoLayer(Context context, ScaledDrawable scaledDrawable, float scale) {
        // mScaledDrawable and mScale must be set before the getScaledDrawable calls below, which
        // read them.
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        mWeatherGrayLayer = new DrawableLayer();
        mWeatherGrayLayer.setDrawable(getScaledDrawable(R.drawable.weather_text_rain_grey));
        mCompoundLayer.addLayer(mWeatherGrayLayer);

        // Starts at progress 0 with reversed direction; setHighlightPosition later sets its
        // visible arc through setStartAngle and setProgressAngle.
        mWeatherHighlight = new RoundProgressLayer();
        mWeatherHighlight.setProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
        mWeatherHighlight.setProgress(0f);
        mWeatherHighlight.setReversedDirection(true);
        mCompoundLayer.addLayer(mWeatherHighlight);

        mArrowLayer = new DrawableLayer();
        // 180 is also the rotation that setHighlightPosition restores when there is no sector.
        mArrowLayer.setRotation(180);
        mCompoundLayer.addLayer(mArrowLayer);

        mMiddleLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mMiddleLayer);

        mTemperatureLayer = new TemperatureLayer(mScale);
        mTemperatureLayer.setTypeface(TypefaceFactory.get(context, Fonts.HELVETICA_NEUE));
        // FONT_SIZE is scaled here once, so a later change of scale would not resize the text.
        mTemperatureLayer.setTextSize(FONT_SIZE * scale);
        mTemperatureLayer.setPositionX(0.4984375f);
        mTemperatureLayer.setPositionY(0.49531250f);
        mCompoundLayer.addLayer(mTemperatureLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setStyleColor(int color) {
        mThemeColor = color;
        updateGraphics();
    }

    /**
     * Turns the arrow to the sector center and starts the arc half a range before it. For example,
     * CLOUDS (5, 90) starts at -40 with a 90-degree sweep and ends at 50, and STORM (-140, 80)
     * covers -180 to -100. With null the arrow goes back to 180 and both arc angles become 0.
     */
    private void setHighlightPosition(HighlightPosition pos) {
        if (pos == null) {
            mArrowLayer.setRotation(180);
            mWeatherHighlight.setStartAngle(0);
            mWeatherHighlight.setProgressAngle(0);
        } else {
            mArrowLayer.setRotation(pos.angle);
            mWeatherHighlight.setStartAngle(pos.angle - pos.range / 2f);
            mWeatherHighlight.setProgressAngle(pos.range);
        }
    }

    public void setTemperatureFormat(TemperatureFormat format) {
        // Null falls back to Fahrenheit; only the text and sector are refreshed, not the
        // drawables.
        mTemperatureFormat = format == null ? TemperatureFormat.FAHRENHEIT : format;
        updateTemperature();
    }

    /**
     * The order matters. The sector is looked up before updateTemperature applies it, and
     * updateGraphics runs last so the snow or rain drawables follow the new icon. A null icon or
     * one missing from the map leaves no highlight.
     */
    public void setTemperature(double temperature, WeatherIcon icon) {
        mIcon = icon;
        mTemperature = temperature;
        mWeatherHighlightPosition = ICON_TO_POSITION.get(icon);
        updateTemperature();
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbientMode) {
        mDisableAmbientMode = disableAmbientMode;
        updateGraphics();
    }

    /**
     * Reapplies the stored sector, then shows the converted value cast to int, which drops the
     * fraction, so 26.85 shows as 26.
     */
    private void updateTemperature() {
        setHighlightPosition(mWeatherHighlightPosition);
        mTemperatureLayer.setText(mTemperature < 0 ? "" : "" + (int) mTemperatureFormat.convertFromKelvin(mTemperature));
    }

    /**
     * In the disabled branch the grey text layer stays visible when dimmed and every layer gets
     * one drawable. Otherwise the grey layer is hidden when dimmed, and the other layers get
     * active and dimmed drawables, with the arrow tinted mThemeColor when active and white when
     * dimmed. The highlight gets the same white text drawable for both states.
     */
    private void updateGraphics() {
        if (mDisableAmbientMode) {
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.weather_bg));
            mWeatherGrayLayer.setVisibleWhenDimmed(true);
            mMiddleLayer.setDrawable(getScaledDrawable(R.drawable.weather_middle));
            mArrowLayer.setDrawable(getScaledDrawableWithColor(R.drawable.weather_indicator, mThemeColor));

            if (mIcon == WeatherIcon.SNOW) {
                mWeatherGrayLayer.setDrawable(getScaledDrawable(R.drawable.weather_text_snow_grey));
                mWeatherHighlight.setProgressDrawable(getScaledDrawable(R.drawable.weather_text_snow_white));
            } else {
                mWeatherGrayLayer.setDrawable(getScaledDrawable(R.drawable.weather_text_rain_grey));
                mWeatherHighlight.setProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
            }
        } else {
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_bg));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.weather_bg_ambient));
            mWeatherGrayLayer.setVisibleWhenDimmed(false);
            mMiddleLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_middle));
            mMiddleLayer.setDimmedDrawable(getScaledDrawable(R.drawable.weather_middle_ambient));
            mArrowLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.weather_indicator, mThemeColor));
            mArrowLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.weather_indicator, Color.WHITE));

            if (mIcon == WeatherIcon.SNOW) {
                mWeatherGrayLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_text_snow_grey));
                mWeatherHighlight.setActiveProgressDrawable(getScaledDrawable(R.drawable.weather_text_snow_white));
                mWeatherHighlight.setDimmedProgressDrawable(getScaledDrawable(R.drawable.weather_text_snow_white));
            } else {
                mWeatherGrayLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_text_rain_grey));
                mWeatherHighlight.setActiveProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
                mWeatherHighlight.setDimmedProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
            }
        }
    }

    /**
     * Fetches the drawable at mScale, then tints it with DrawableUtils.applyColor; used for the
     * arrow.
     */
    protected Drawable getScaledDrawableWithColor(int id, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(id, mScale), color);
    }

    protected Drawable getScaledDrawable(int id) {
        return mScaledDrawable.getScaledDrawable(id, mScale);
    }

    /**
     * angle is both the arrow rotation and the arc center, and range is the arc sweep; both are
     * set only here and read in setHighlightPosition.
     */
    private static class HighlightPosition {
        float angle, range;

        public HighlightPosition(float angle, float range) {
            this.angle = angle;
            this.range = range;
        }
    }

}
