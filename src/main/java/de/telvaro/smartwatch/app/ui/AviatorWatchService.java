/*
 * Builds and drives an analog watch face. onCreate registers background, logo, dial, hand, screw,
 * feedback and brightness layers on the face, and updateGraphics chooses their drawables,
 * visibility and refresh rate from the shared settings store. The store's listener copies the
 * accent color, hand type and ambient flag into fields and then calls updateGraphics, so a
 * settings change reaches the layers through the listener, the fields and the redraw. Taps are
 * routed by the chosen interactivity option: cycle the accent color, launch a stored app, or cycle
 * the dial shown in a tapped slot through TapController and onRegionTapped. Battery, weather and
 * temperature callbacks push their values straight into the matching dial layers.
 */
package de.telvaro.smartwatch.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowInsets;

import co.smartwatchface.library.model.RateAppPreferences;
import co.smartwatchface.library.model.TemperatureFormat;
import co.smartwatchface.library.model.datastores.BatteryStore;
import co.smartwatchface.library.model.datastores.DataItemStore;
import co.smartwatchface.library.model.datastores.DefaultSettingsStore;
import co.smartwatchface.library.model.datastores.WeatherStore;
import co.smartwatchface.library.tap.CircleRegion;
import co.smartwatchface.library.tap.TapController;
import co.smartwatchface.library.tap.TapRegion;
import co.smartwatchface.library.ui.TypefaceFactory;
import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.BrightnessLayer;
import co.smartwatchface.library.ui.layers.CircleLayer;
import co.smartwatchface.library.ui.layers.ColorLayer;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.layers.DrawableLayer;
import co.smartwatchface.library.ui.layers.HourHandLayer;
import co.smartwatchface.library.ui.layers.MinuteHandLayer;
import co.smartwatchface.library.ui.layers.SecondsHandLayer;
import co.smartwatchface.library.ui.layers.TextLayer;
import co.smartwatchface.library.utils.RefreshRate;

import de.telvaro.smartwatch.app.EAPWatchFaceService;
import de.telvaro.smartwatch.app.WatchApplication;

import java.util.ArrayList;
import java.util.List;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;
import pl.tellezo.commons.layers.BatteryChronoLayer;
import pl.tellezo.commons.layers.ChronoLayer;
import pl.tellezo.commons.layers.DateChronoLayer;
import pl.tellezo.commons.layers.DualBatteryChronoLayer;
import pl.tellezo.commons.layers.SecondTimeChronoLayer;
import pl.tellezo.commons.layers.WeatherChronoLayer;
import pl.tellezo.commons.model.ChronoPosition;
import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

import tordebex.ComplicationStyle;

/**
 * Also serves as the TapController listener, so a tap inside one of the four circular slot regions
 * arrives in onRegionTapped with the id given when the region was added.
 */
public class AviatorWatchService extends EAPWatchFaceService implements TapController.OnRegionTappedListener {
  /**
   * Hand type names compared against the stored hand type in updateGraphics; any other stored
   * string, including THIN, selects the thin hands and thin center screw.
   */
  public static final String HAND_TYPE_MEDIUM = "Medium";
  public static final String HAND_TYPE_THIN = "Thin";
  public static final String HAND_TYPE_BOLD = "Bold";
  private static final String TAG = "AviatorWatchService";
  /**
   * Region ids passed to TapController.addRegion in setTapRegions and matched again in the switch
   * of onRegionTapped, so both places must agree.
   */
  private static final int TAP_REGION_LEFT = 1, TAP_REGION_BOTTOM = 2, TAP_REGION_RIGHT = 3, TAP_REGION_TOP = 4;

  /**
   * White at alpha 0x3f (63 of 255, about a quarter opacity), used for the full-face tap feedback
   * and for every slot circle.
   */
  private static final int COLOR_FEEDBACK = Color.argb(0x3f, 0xff, 0xff, 0xff);
  private static final int COLOR_GRAY_SCREW = Color.rgb(0xab, 0xad, 0xaa);
  private static final PointF HAND_ANCHOR_POINT = new PointF(0.45945945f, 0.82631576f);
  /**
   * Vertical fractions for the logo text: LOW (the larger value) is used when the logo image is
   * also shown, and HIGH when the logo is disabled and only the text remains.
   */
  private static final float LOGO_TEXT_POSITION_LOW = 0.3125f, LOGO_TEXT_POSITION_HIGH = 0.284375f;

  /**
   * Colors that CHANGE_COLOR taps cycle through, in this order, wrapping after the eleventh. The
   * list is static, so all instances share it.
   */
  private static final List<String> mColorEntryValues = new ArrayList<>();
  /**
   * Accent color for the seconds hand and colored screw ring. It starts as the first list entry
   * and is replaced by the stored color on each settings store update.
   */
  private int mColor = Color.parseColor("#df0f0f");

  private String mHandType = HAND_TYPE_THIN;
  private boolean mIsAmbientDisabled = false;
  /**
   * Stays null until onPropertiesChanged reports the watch's low-bit flag; the listener checks for
   * null before it compares, because the comparison unboxes this value.
   */
  private Boolean mHasLowBitAmbient = null;

  static {
    mColorEntryValues.add("#df0f0f");
    mColorEntryValues.add("#189564");
    mColorEntryValues.add("#f7e019");
    mColorEntryValues.add("#fd8e00");
    mColorEntryValues.add("#1e647e");
    mColorEntryValues.add("#0096d6");
    mColorEntryValues.add("#368984");
    mColorEntryValues.add("#979c9e");
    mColorEntryValues.add("#c0b38c");
    mColorEntryValues.add("#8d5185");
    mColorEntryValues.add("#07c9bb");
  }

  private DrawableLayer mBackgroundLayer;
  private DrawableLayer mIndicatorsLayer;
  private TextLayer mLogoTextLayer;
  private SecondsHandLayer mSecondsHandLayer;
  private HourHandLayer mHourHandLayer;
  private MinuteHandLayer mMinuteHandLayer;
  private DrawableLayer mScrewLayer;
  private DrawableLayer mColoredScrewLayer;
  private DrawableLayer mThinScrewLayer;
  private BrightnessLayer mBrightnessLayer;
  private ColorLayer mOnClickFeedbackLayer;
  private DrawableLayer mLogoLayer;
  private CircleLayer mTopCircleLayer, mBottomCircleLayer, mLeftCircleLayer, mRightCircleLayer;
  private DateChronoLayer mDateLayer;
  private WeatherChronoLayer mWeatherLayer;
  private SecondTimeChronoLayer mSecondTimeLayer;
  private BatteryChronoLayer mBatteryChronoLayer;
  private DualBatteryChronoLayer mDualBatteryChronoLayer;

  private WatchFace mWatchFace;

  private TapController mTapController;
  private SettingsStore mSettingsStore;
  private DefaultSettingsStore mDefaultSettingsStore;
  private float mScale;
  private PowerManager.WakeLock mWakeLock;
  private PowerManager mPowerManager;
  /**
   * Set by the first store update; until then onPropertiesChanged only records the low-bit flag
   * and leaves syncing it to the listener.
   */
  private boolean mIsSettingsStoreLoaded = false;
  /**
   * Limits the listener's low-bit sync to the first store update; later changes are handled in
   * onPropertiesChanged.
   */
  private boolean mIsFirstDataLoad = true;

  ComplicationStyle mActiveStyle;
  /**
   * Equals mActiveStyle when ambient mode is disabled, otherwise an all-white style.
   */
  ComplicationStyle mAmbientStyle;


  /**
   * Feeds the phone's battery level into the dual battery dial, so it needs the layer created in
   * onCreate.
   */
  @Override
  protected void onBatteryStoreUpdated(BatteryStore batteryStore) {
    super.onBatteryStoreUpdated(batteryStore);
    mDualBatteryChronoLayer.setPhoneBatteryPercent(batteryStore.getPhoneBatteryLevel(1.0f));
  }

  /**
   * Rebuilds both complication styles from the store's current color and ambient flag and passes
   * them to updateStyle. Color.parseColor throws IllegalArgumentException if the stored color
   * string is malformed.
   */
  void updateComplicationStyles(){
    mActiveStyle = new ComplicationStyle(Color.parseColor("#E4E3E0"), Color.parseColor(mSettingsStore.getColor()));

    if(mSettingsStore.isAmbientModeDisabled()){
      mAmbientStyle = mActiveStyle;
    }else{
      mAmbientStyle = new ComplicationStyle(Color.WHITE, Color.WHITE);
    }
    updateStyle(mActiveStyle, mAmbientStyle);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    final WatchApplication app = WatchApplication.getInstance();

    // Stops the rate-app prompt on each creation of the service.
    RateAppPreferences.getInstance(this).setStopShowingNotification(true);

    mTapController = new TapController();
    mTapController.setOnRegionTappedListener(this);
    mWatchFace = getWatchFace();
    // The stores must be assigned before updateComplicationStyles below reads mSettingsStore.
    mSettingsStore = app.getSettingsStore();
    mDefaultSettingsStore = app.getDefaultSettingsStore();
    mScale = app.getScale();

    // Called once here with the stored values and again at the end of onCreate, after the layers
    // and listener exist.
    updateComplicationStyles();
    mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
    // Wake lock that onWatchStateChanged acquires with a timeout to keep the screen on for the
    // configured interactivity time.
    mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "aviator_service");
    // Background and indicator layers go into the layer beneath complications; everything after is
    // registered on the face itself.
    CompoundBasicLayer underComplicationLayer = getUnderComplicationLayer();

    mBackgroundLayer = new DrawableLayer();
    underComplicationLayer.addLayer(mBackgroundLayer);

    mIndicatorsLayer = new DrawableLayer();
    underComplicationLayer.addLayer(mIndicatorsLayer);

    mLogoLayer = new DrawableLayer();
    mLogoLayer.setPositionY(0.234375f);
    mWatchFace.addLayer(mLogoLayer);

    mLogoTextLayer = new TextLayer();
    mLogoTextLayer.setBaseLineAnchor(true);
    mLogoTextLayer.setTextSize(12 * mScale);
    // Placeholder text; the listener replaces it with the stored logo name.
    mLogoTextLayer.setText("SKYMASTER");
    mLogoTextLayer.setTypeface(TypefaceFactory.get(this, "fonts/Cinzel-Regular.ttf"));
    mLogoTextLayer.setActiveColor(Color.rgb(0xe4, 0xe3, 0xe0));
    mLogoTextLayer.setDimmedColor(Color.WHITE);
    mWatchFace.addLayer(mLogoTextLayer);

    mOnClickFeedbackLayer = new ColorLayer();
    mOnClickFeedbackLayer.setColor(COLOR_FEEDBACK);
    // Hidden until a touch arrives under an interactivity option that gives feedback; see
    // onTapCommand.
    mOnClickFeedbackLayer.setVisible(false);
    mWatchFace.addLayer(mOnClickFeedbackLayer);

    // Each dial layer gets the shared scaled-drawable helper and scale. All five start hidden once
    // updateGraphics runs and become visible only when a slot selects them.
    mDateLayer = new DateChronoLayer(this, getScaledDrawable(), mScale);
    mWatchFace.addLayer(mDateLayer);

    mWeatherLayer = new WeatherChronoLayer(this, getScaledDrawable(), mScale);
    mWatchFace.addLayer(mWeatherLayer);

    mBatteryChronoLayer = new BatteryChronoLayer( getScaledDrawable(), mScale);
    mWatchFace.addLayer(mBatteryChronoLayer);

    mSecondTimeLayer = new SecondTimeChronoLayer(getScaledDrawable(), mScale);
    mWatchFace.addLayer(mSecondTimeLayer);

    mDualBatteryChronoLayer = new DualBatteryChronoLayer(getScaledDrawable(), mScale);
    mWatchFace.addLayer(mDualBatteryChronoLayer);

    // Slot circles are only configured in setTapRegions, which sets their center, radius and color
    // and hides them.
    mTopCircleLayer = new CircleLayer();
    mWatchFace.addLayer(mTopCircleLayer);

    mLeftCircleLayer = new CircleLayer();
    mWatchFace.addLayer(mLeftCircleLayer);

    mRightCircleLayer = new CircleLayer();
    mWatchFace.addLayer(mRightCircleLayer);

    mBottomCircleLayer = new CircleLayer();
    mWatchFace.addLayer(mBottomCircleLayer);

    mHourHandLayer = new HourHandLayer();
    mWatchFace.addLayer(mHourHandLayer);

    mMinuteHandLayer = new MinuteHandLayer();
    mWatchFace.addLayer(mMinuteHandLayer);

    mThinScrewLayer = new DrawableLayer();
    mWatchFace.addLayer(mThinScrewLayer);

    // Sweep mode here is provisional; updateGraphics resets it from the discrete-seconds setting.
    // The seconds hand is hidden in dimmed and off states.
    mSecondsHandLayer = new SecondsHandLayer();
    mSecondsHandLayer.setSweepSeconds(true);
    mSecondsHandLayer.setVisibleWhenDimmed(false);
    mSecondsHandLayer.setVisibleWhenOff(false);
    mWatchFace.addLayer(mSecondsHandLayer);

    mScrewLayer = new DrawableLayer();
    mWatchFace.addLayer(mScrewLayer);

    mColoredScrewLayer = new DrawableLayer();
    mWatchFace.addLayer(mColoredScrewLayer);

    mBrightnessLayer = new BrightnessLayer();
    mWatchFace.addLayer(mBrightnessLayer);


    // Must follow creation of the four circle layers, because each region is bound to its circle
    // layer and the circles are configured here.
    setTapRegions(app.getWatchSize(), mScale);

    // Registered only after every layer exists, since the listener writes to the dial and logo
    // layers and calls updateGraphics.
    mSettingsStore.registerListener(mSettingsStoreListener);
    requestBatteryLevelUpdates();
    updateGraphics();
    updateComplicationStyles();
  }

  /**
   * Rebuilds every layer from the settings store and the cached fields (mColor, mHandType,
   * mIsAmbientDisabled). It is safe to call repeatedly, because each dial is hidden and its
   * positions are cleared before the slots are reapplied.
   */
  private void updateGraphics() {
    mDateLayer.setVisible(false);
    mWeatherLayer.setVisible(false);
    mBatteryChronoLayer.setVisible(false);
    mSecondTimeLayer.setVisible(false);
    mDualBatteryChronoLayer.setVisible(false);

    // Clearing first is required: addPosition accumulates, so without it a dial would keep slots
    // it no longer holds. A type picked for two slots ends up with two positions on one layer.
    mDateLayer.clearPositions();
    mWeatherLayer.clearPositions();
    mBatteryChronoLayer.clearPositions();
    mSecondTimeLayer.clearPositions();
    mDualBatteryChronoLayer.clearPositions();

    // Set chrono layer positions and visibility
    applyChronoPosition(ChronoPosition.LEFT, mSettingsStore.getLeftChrono());
    applyChronoPosition(ChronoPosition.RIGHT, mSettingsStore.getRightChrono());
    applyChronoPosition(ChronoPosition.TOP, mSettingsStore.getTopChrono());
    applyChronoPosition(ChronoPosition.BOTTOM, mSettingsStore.getBottomChrono());

    final boolean isTopChronoSet = isTopChronoSet(mSettingsStore);

    mBrightnessLayer.setActiveBrightnessLevel(mSettingsStore.getActiveBrightness());
    mBrightnessLayer.setDimmedBrightnessLevel(mSettingsStore.getAmbientBrightness());

    // Discrete seconds tick once per second; otherwise the hand sweeps and the face redraws at 15
    // frames per second.
    mSecondsHandLayer.setSweepSeconds(!mSettingsStore.isDiscreteSeconds());
    setRefreshRate(mSettingsStore.isDiscreteSeconds() ? RefreshRate.ONCE_PER_SECOND : RefreshRate.FPS_15);

    // A dial in the top slot hides the logo image and text. Without one, a disabled logo moves the
    // text up to the HIGH position, and an enabled logo keeps the text at LOW under the image.
    if(isTopChronoSet){
      mLogoLayer.setVisible(false);
      mLogoTextLayer.setVisible(false);
    }else{
      if(mSettingsStore.isLogoDisabled()){
        mLogoLayer.setVisible(false);
        mLogoTextLayer.setPositionY(LOGO_TEXT_POSITION_HIGH);
        mLogoTextLayer.setVisible(true);
      }else{
        mLogoLayer.setVisible(!isTopChronoSet(mSettingsStore));
        mLogoTextLayer.setPositionY(LOGO_TEXT_POSITION_LOW);
        mLogoTextLayer.setVisible(true);
      }
    }

    // With the full logo off (a complication in the top slot), the logo and its text are hidden
    // whatever was decided above.
    if (!mSettingsStore.getShowFullLogo()) {
      mLogoLayer.setVisible(false);
      mLogoTextLayer.setVisible(false);
    }

    // With ambient mode disabled, each layer gets one drawable through setDrawable, indicators
    // stay visible when dimmed, and the dials are told not to switch to ambient styling.
    if(mIsAmbientDisabled) {
      mBackgroundLayer.setDrawable(getBackgroundDrawable());
      mIndicatorsLayer.setDrawable(getIndicatorsDrawable(isTopChronoSet));
      mLogoLayer.setDrawable(getScaledDrawable(R.drawable.watch_logo, mScale));

      mIndicatorsLayer.setVisibleWhenDimmed(true);

      mBatteryChronoLayer.setDisableAmbientMode(true);
      mDualBatteryChronoLayer.setDisableAmbientMode(true);
      mWeatherLayer.setDisableAmbientMode(true);
      mDateLayer.setDisableAmbientMode(true);
      mSecondTimeLayer.setDisableAmbientMode(true);

      // Medium and Bold differ only in minute and hour hands; both reuse the medium seconds hand
      // and medium center screw with its colored ring, whose dimmed version is gray.
      if (HAND_TYPE_MEDIUM.equals(mHandType)) {
        mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
        mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
        mScrewLayer.setVisible(true);
        mColoredScrewLayer.setVisible(true);
        mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
        mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
        mThinScrewLayer.setVisible(false);
      } else if (HAND_TYPE_BOLD.equals(mHandType)) {
        mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
        mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
        mScrewLayer.setVisible(true);
        mColoredScrewLayer.setVisible(true);
        mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
        mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
        mThinScrewLayer.setVisible(false);
      } else {
        mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_thin, mColor, mScale, HAND_ANCHOR_POINT));
        mScrewLayer.setVisible(false);
        mColoredScrewLayer.setVisible(false);
        mThinScrewLayer.setVisible(true);
        mThinScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_thin, mScale));
      }
    }else {
      mBackgroundLayer.setActiveDrawable(getBackgroundDrawable());
      mBackgroundLayer.setDimmedDrawable(getAmbientBackgroundDrawable(isTopChronoSet));
      mIndicatorsLayer.setDrawable(getIndicatorsDrawable(isTopChronoSet));
      mLogoLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_logo, mScale));
      mLogoLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_logo_ambient, mScale));

      mIndicatorsLayer.setVisibleWhenDimmed(false);

      mBatteryChronoLayer.setDisableAmbientMode(false);
      mDualBatteryChronoLayer.setDisableAmbientMode(false);
      mWeatherLayer.setDisableAmbientMode(false);
      mDateLayer.setDisableAmbientMode(false);
      mSecondTimeLayer.setDisableAmbientMode(false);

      if (HAND_TYPE_MEDIUM.equals(mHandType)) {
        mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium, mScale, HAND_ANCHOR_POINT));
        mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium_ambient, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium_ambient, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
        // The seconds hand has no dimmed drawable; it is already invisible when dimmed.
        mSecondsHandLayer.setDimmedDrawable(null);
        mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
        mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
        mScrewLayer.setVisible(true);
        mColoredScrewLayer.setVisible(true);
        mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
        // In this branch the dimmed ring is white rather than the gray used when ambient mode is
        // disabled.
        mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
        mThinScrewLayer.setVisible(false);
      } else if (HAND_TYPE_BOLD.equals(mHandType)) {
        mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold, mScale, HAND_ANCHOR_POINT));
        mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold_ambient, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold_ambient, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setDimmedDrawable(null);
        mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
        mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
        mScrewLayer.setVisible(true);
        mColoredScrewLayer.setVisible(true);
        mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
        mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
        mThinScrewLayer.setVisible(false);
      } else {
        mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin, mScale, HAND_ANCHOR_POINT));
        mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin_ambient, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin, mScale, HAND_ANCHOR_POINT));
        mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin_ambient, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_thin, mColor, mScale, HAND_ANCHOR_POINT));
        mSecondsHandLayer.setDimmedDrawable(null);
        mScrewLayer.setVisible(false);
        mColoredScrewLayer.setVisible(false);
        mThinScrewLayer.setVisible(true);
        mThinScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_thin, mScale));
        mThinScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_thin_ambient, mScale));
      }
    }
  }

  /**
   * Sets up the tap regions. The regions are circles representing the size of the image
   */
  private void setTapRegions(int watchSize, float scale) {
    // Region radius is half of 102 scaled units; for example, a scale of 1.5 gives 102 × 1.5 / 2 =
    // 76.5 pixels.
    float radius = 102 * scale / 2;
    // Slot centers are fractions of the watch size converted to pixels; for instance, 0.25 on a
    // 320-pixel face gives 80. The same point and radius are used for the tap region and its
    // feedback circle.
    float x = ChronoPosition.LEFT.getPositionX() * watchSize;
    float y = ChronoPosition.LEFT.getPositionY() * watchSize;
    mTapController.addRegion(TAP_REGION_LEFT, new CircleRegion(x, y, radius), mLeftCircleLayer);
    mLeftCircleLayer.setCenterPixels(x, y);
    mLeftCircleLayer.setRadius(radius);
    mLeftCircleLayer.setColor(COLOR_FEEDBACK);
    mLeftCircleLayer.setVisible(false);

    x = ChronoPosition.RIGHT.getPositionX() * watchSize;
    y = ChronoPosition.RIGHT.getPositionY() * watchSize;
    mTapController.addRegion(TAP_REGION_RIGHT, new CircleRegion(x, y, radius), mRightCircleLayer);
    mRightCircleLayer.setCenterPixels(x, y);
    mRightCircleLayer.setRadius(radius);
    mRightCircleLayer.setColor(COLOR_FEEDBACK);
    mRightCircleLayer.setVisible(false);

    x = ChronoPosition.BOTTOM.getPositionX() * watchSize;
    y = ChronoPosition.BOTTOM.getPositionY() * watchSize;
    mTapController.addRegion(TAP_REGION_BOTTOM, new CircleRegion(x, y, radius), mBottomCircleLayer);
    mBottomCircleLayer.setCenterPixels(x, y);
    mBottomCircleLayer.setRadius(radius);
    mBottomCircleLayer.setColor(COLOR_FEEDBACK);
    mBottomCircleLayer.setVisible(false);

    x = ChronoPosition.TOP.getPositionX() * watchSize;
    y = ChronoPosition.TOP.getPositionY() * watchSize;
    mTapController.addRegion(TAP_REGION_TOP, new CircleRegion(x, y, radius), mTopCircleLayer);
    mTopCircleLayer.setCenterPixels(x, y);
    mTopCircleLayer.setRadius(radius);
    mTopCircleLayer.setColor(COLOR_FEEDBACK);
    mTopCircleLayer.setVisible(false);
  }

  @Override
  protected void onPropertiesChanged(final Bundle properties) {
    super.onPropertiesChanged(properties);
    Log.d(TAG, "onPropertiesChanged");

    // Logs every property key and value before the low-bit flag is read.
    for (String key: properties.keySet()) {
      Log.d(TAG, "-| " + key + " -> " + properties.get(key));
    }

    // A missing key counts as false.
    mHasLowBitAmbient = properties.getBoolean("low_bit_ambient", false);
    Log.d(TAG, "... watch.hasLowBit=" + mHasLowBitAmbient + ", store.hasLowBit=" + mSettingsStore.hasLowBitAmbient());
    // Only syncs once the store has loaded; before that, the value waits in mHasLowBitAmbient for
    // the listener. An explicit user choice about ambient mode is kept, and otherwise ambient is
    // disabled on screens without low-bit ambient.
    if (mIsSettingsStoreLoaded && mHasLowBitAmbient != mSettingsStore.hasLowBitAmbient()) {
      mSettingsStore.setHasLowBitAmbient(mHasLowBitAmbient);

      Log.d(TAG, "... containsAmbientDisabled=" + mSettingsStore.containsAmbientModeDisabled());
      if (!mSettingsStore.containsAmbientModeDisabled()) {
        mSettingsStore.setAmbientModeDisabled(!mHasLowBitAmbient);
      }

      mSettingsStore.commit(getGoogleApiClient(), null);
      Log.d(TAG, "... commit");
      updateGraphics();
    }
  }

  @Override
  protected void onWatchStateChanged(WatchFace.WatchState watchState) {
    super.onWatchStateChanged(watchState);
    // The wake lock is taken only when the watch turns fully on and the configured duration
    // exceeds 5000 ms; it is acquired with that duration as its timeout in milliseconds.
    if (watchState == WatchFace.WatchState.ON && mSettingsStore.getInteractivityDuration() > 5000) {
      mWakeLock.acquire(mSettingsStore.getInteractivityDuration());
    }
  }

  @Override
  protected void onTapCommand(int action, int x, int y, long timeUpMs) {
    super.onTapCommand(action, x, y, timeUpMs);
    Log.d("Aviator", "ONTAP");
    // The chosen interactivity option decides both the feedback and what a completed tap does.
    final InteractivityOptions interactivityChoice = mSettingsStore.getInteractivityOption();

    // The feedback shows while touched (TAP_TYPE_TOUCH); the action runs on the completed tap.
    if (action == TAP_TYPE_TOUCH &&
        interactivityChoice != InteractivityOptions.NOT_ACTIVATED &&
        interactivityChoice != InteractivityOptions.CHANGE_INFO_FIELD) {
      // Any action other than a touch (such as a cancel or a completed tap) hides the feedback
      // again.
      mOnClickFeedbackLayer.setVisible(true);
    } else {
      mOnClickFeedbackLayer.setVisible(false);
    }

    // In change-info-field mode every action goes to TapController, which may call onRegionTapped;
    // the face is then redrawn.
    if (interactivityChoice == InteractivityOptions.CHANGE_INFO_FIELD) {
      mTapController.onTapCommand(action, x, y, timeUpMs);
      mWatchFace.invalidateWatchFace();
    }

    if (action == TAP_TYPE_TAP) {
      switch (interactivityChoice) {
        case CHANGE_COLOR: {
          final String currentColor = mSettingsStore.getColor();
          // Advances to the next list color, wrapping. A stored color not in the list gives
          // indexOf -1, so (−1 + 1) % 11 = 0 picks the first entry. The commit is expected to
          // reach the listener, which applies the new color.
          mSettingsStore.setColor(mColorEntryValues.get(
              (mColorEntryValues.indexOf(currentColor) + 1) % mColorEntryValues.size()));
          mSettingsStore.commit(null);
          break;
        }
        case OPEN_APP: {
          final String packageName = mDefaultSettingsStore.getSelectedAppPackageName();
          final String className = mDefaultSettingsStore.getSelectedAppClassName();
          // Both names must be non-empty, or the tap does nothing.
          if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            final Intent intent = new Intent().setClassName(packageName, className);
            try {
              // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context; if
              // the app no longer exists, the exception is logged and the tap is ignored.
              startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
              Log.w("WatchService", e);
            }
          }
          break;
        }
      }
    }
  }

  @Override
  protected void onBatteryLevelChanged(float batteryPercent) {
    super.onBatteryLevelChanged(batteryPercent);
    // Writes the watch level to the shared battery store and commits it, then updates both battery
    // dials directly.
    WatchApplication.getInstance().getBatteryStore().setWatchBatteryLevel(batteryPercent);
    WatchApplication.getInstance().getBatteryStore().commit(null);
    mBatteryChronoLayer.setBatteryPercent(batteryPercent);
    mDualBatteryChronoLayer.setWatchBatteryPercent(batteryPercent);
  }

  @Override
  public void onDestroy() {
    // Null checks let destruction proceed even if onCreate stopped before these fields were set.
    if (mSettingsStore != null) {
      mSettingsStore.unregisterListener(mSettingsStoreListener);
    }
    if (mTapController != null) {
      mTapController.removeAllRegions();
    }
    super.onDestroy();
  }

  @Override
  protected void onTemperatureFormatChanged(TemperatureFormat temperatureFormat) {
    super.onTemperatureFormatChanged(temperatureFormat);
    mWeatherLayer.setTemperatureFormat(temperatureFormat);
    // Redraw so the weather dial shows the new unit straight away.
    mWatchFace.invalidateWatchFace();
  }

  @Override
  protected void onWeatherStoreUpdated(WeatherStore weatherStore) {
    super.onWeatherStoreUpdated(weatherStore);
    mWeatherLayer.setTemperature(weatherStore.getTemperature(), weatherStore.getWeatherIcon(null));
  }

  @Override
  public void onRegionTapped(int tappedRegionId, TapRegion tappedRegion) {
    // The tapped slot moves on to the next dial type, in declaration order, wrapping.
    ChronoType[] types = ChronoType.values();
    switch (tappedRegionId) {
      case TAP_REGION_LEFT:
        // Moves the slot to the next ChronoType by ordinal; the last constant wraps to the first.
        // After the commit, updateGraphics shows the new dial immediately.
        mSettingsStore.setLeftChrono(types[(mSettingsStore.getLeftChrono().ordinal() + 1) % types.length]);
        break;
      case TAP_REGION_BOTTOM:
        mSettingsStore.setBottomChrono(types[(mSettingsStore.getBottomChrono().ordinal() + 1) % types.length]);
        break;
      case TAP_REGION_RIGHT:
        mSettingsStore.setRightChrono(types[(mSettingsStore.getRightChrono().ordinal() + 1) % types.length]);
        break;
      case TAP_REGION_TOP:
        mSettingsStore.setTopChrono(types[(mSettingsStore.getTopChrono().ordinal() + 1) % types.length]);
        break;
    }
    mSettingsStore.commit(null);
    updateGraphics();
  }

  private DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {

    @Override
    public void onDataItemStoreUpdated(boolean localChange) {
      Log.d(TAG, "onDataItemStoreUpdated(localChange=" + localChange + ")");
      mIsSettingsStoreLoaded = true;
      // The null check must come before the comparison, which unboxes mHasLowBitAmbient. It is
      // null when no properties have arrived yet.
      if (mIsFirstDataLoad && mHasLowBitAmbient != null && mHasLowBitAmbient != mSettingsStore.hasLowBitAmbient()) {
        mSettingsStore.setHasLowBitAmbient(mHasLowBitAmbient);

        if (!mSettingsStore.containsAmbientModeDisabled()) {
          mSettingsStore.setAmbientModeDisabled(!mHasLowBitAmbient);
        }

        mSettingsStore.commit(getGoogleApiClient(), null);
      }
      mColor = Color.parseColor(mSettingsStore.getColor());
      mIsAmbientDisabled = mSettingsStore.isAmbientModeDisabled();
      // Falls back to the thin hands when no hand type is stored.
      mHandType = mSettingsStore.getHandType(HAND_TYPE_THIN);

      mDateLayer.setStyleColor(mColor);
      mWeatherLayer.setStyleColor(mColor);
      mBatteryChronoLayer.setStyleColor(mColor);
      mDualBatteryChronoLayer.setStyleColor(mColor);
      mBatteryChronoLayer.setHandType(mHandType);
      mSecondTimeLayer.setHandType(mHandType);
      mSecondTimeLayer.setTimeOffset(mSettingsStore.getSecondTimeOffset());

      mLogoTextLayer.setText(mSettingsStore.getLogoName());

      // updateGraphics runs after the fields above are refreshed, because it reads mColor,
      // mHandType and mIsAmbientDisabled.
      updateGraphics();
      mWatchFace.invalidateWatchFace();

      mIsFirstDataLoad = false;
      updateComplicationStyles();
    }
  };

  protected Drawable getBackgroundDrawable() {
    return isRound() ? getScaledDrawable(R.drawable.watch_bg_round, mScale) : getScaledDrawable(R.drawable.watch_bg_rectangular, mScale);
  }

  /**
   * Round screens with a top dial use the short-top ambient image; rectangular screens ignore the
   * flag.
   */
  protected Drawable getAmbientBackgroundDrawable(boolean isTopChronoSet) {
    return isRound() ? getScaledDrawable(isTopChronoSet ? R.drawable.watch_indicators_round_short_top_ambient : R.drawable.watch_bg_round_ambient, mScale) : getScaledDrawable(R.drawable.watch_bg_rectangular_ambient, mScale);
  }

  /**
   * Same round/rectangular choice as the ambient background, using the active-mode indicator
   * images.
   */
  protected Drawable getIndicatorsDrawable(boolean isTopChronoSet) {
    return isRound() ? getScaledDrawable(isTopChronoSet ? R.drawable.watch_indicators_round_short_top : R.drawable.watch_indicators_round, mScale) : getScaledDrawable(R.drawable.watch_indicators_rectangular, mScale);
  }

  @Override
  protected void onApplyWindowInsets(WindowInsets insets) {
    // Rebuilds the drawables, so the round or rectangular images chosen through isRound() are
    // reapplied.
    updateGraphics();
  }

  private static boolean isTopChronoSet(final SettingsStore settingsStore) {
    // Any value other than NONE counts as set.
    return settingsStore.getTopChrono() != ChronoType.NONE;
  }

  /**
   * Maps a dial type to its layer. Returns null for a null type or for any type without a case
   * here, such as NONE, and applyChronoPosition then leaves that slot empty.
   */
  private ChronoLayer getChronoLayer(final ChronoType chronoType) {
    ChronoLayer layer = null;
    if (chronoType != null) {
      switch (chronoType) {
        case DATE:
          layer = mDateLayer;
          break;
        case WEATHER:
          layer = mWeatherLayer;
          break;
        case BATTERY:
          layer = mBatteryChronoLayer;
          break;
        case SECOND_TIME:
          layer = mSecondTimeLayer;
          break;
        case DUAL_BATTERY:
          layer = mDualBatteryChronoLayer;
          break;
      }
    }
    return layer;
  }

  private void applyChronoPosition(final ChronoPosition position, final ChronoType chrono) {
    ChronoLayer layer = getChronoLayer(chrono);
    if (layer != null) {
      layer.addPosition(position);
      layer.setVisible(true);
    }
  }

  @Override
  protected Drawable getScaledDrawableWithColor(int id, int color, float scale) {
    return DrawableUtils.applyColor(getScaledDrawable(id, scale), color);
  }

  /**
   * Anchored variant used for the seconds hand, so the tinted image keeps the same pivot point as
   * the other hands.
   */
  protected Drawable getScaledDrawableWithColor(int id, int color, float scale, PointF anchor) {
    return DrawableUtils.applyColor(getScaledDrawable(id, scale, anchor), color);
  }

  /**
   * Delegates to the shared scaled-drawable helper, passing the anchor that places the hand's
   * pivot.
   */
  private Drawable getScaledDrawable(int id, float scale, PointF anchor) {
    return getScaledDrawable().getScaledDrawable(id, scale, anchor);
  }

}
