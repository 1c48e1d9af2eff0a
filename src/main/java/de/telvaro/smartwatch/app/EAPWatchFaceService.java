/*
 * Base Android watch face service that creates a single Engine in onCreate and hands that same
 * instance back from onCreateEngine. The Engine draws each frame in this order: background, the
 * under-complication layer, the complications through a ComplicationPainter, then the root layer.
 * The service wires the weather, battery and settings stores, a time-tick receiver, an optional
 * battery receiver and a local complication-configured receiver into protected hooks that
 * subclasses override. Step counting switches between the device Pedometer and the
 * GoogleFitPedometer by the settings store's steps source, and listening runs only while the watch
 * state is ON. The stores and the scaled drawable must be assigned before the Engine is
 * constructed, because its constructor reads them.
 */
package de.telvaro.smartwatch.app;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import co.smartwatchface.library.model.RateAppPreferences;
import co.smartwatchface.library.model.SmartWatchWearApplication;
import co.smartwatchface.library.model.StepsSource;
import co.smartwatchface.library.model.TemperatureFormat;
import co.smartwatchface.library.model.TemperatureFormatChangedEvent;
import co.smartwatchface.library.model.datastores.BatteryStore;
import co.smartwatchface.library.model.datastores.DataItemStore;
import co.smartwatchface.library.model.datastores.DataItemStoreContainer;
import co.smartwatchface.library.model.datastores.DefaultSettingsStore;
import co.smartwatchface.library.model.datastores.StoreSyncFailedException;
import co.smartwatchface.library.model.datastores.WeatherStore;
import co.smartwatchface.library.pedometer.GoogleFitPedometer;
import co.smartwatchface.library.pedometer.Pedometer;
import co.smartwatchface.library.pedometer.StepCountReceiver;
import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.WatchFaceLayer;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;
import co.smartwatchface.library.ui.scaling.ScaledDrawable;
import co.smartwatchface.library.utils.RefreshRate;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.tellezo.commons.HandTypes;
import pl.tellezo.commons.model.ChronoPosition;
import pl.tellezo.commons.model.SettingsStore;

import tordebex.BackgroundComplicationRenderer;
import tordebex.CircleComplicationRenderer;
import tordebex.ComplicationPainter;
import tordebex.ComplicationStyle;
import tordebex.RoundRectComplicationRenderer;
import tordebex.WatchFaceUtils;

/**
 * Implements the pedometer listener so that the device Pedometer created in onCreate reports
 * straight into onStepCountReceived; the GoogleFitPedometer reaches the same method through
 * mGoogleFitPedometerListener.
 */
public abstract class EAPWatchFaceService extends CanvasWatchFaceService implements Pedometer.OnStepCountReceivedListener {
    private static final String TAG = "SmartWatchFaceService";
    private static final boolean DEBUG = false;

    /**
     * Message paths sent with a null payload to every connected node, by requestGpsForWeather and
     * notifyWatchAwake respectively.
     */
    private static final String PATH_UPDATE_WEATHER_GPS = "/update_weather_gps";
    private static final String PATH_WATCH_AWAKE = "/watch_awake";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms. requestGpsForWeather uses it both as the maximum age of the
     * stored weather position and as the minimum gap between two of its own requests.
     */
    private static final long WEATHER_GPS_UPDATE_INTERVAL = 60 * 60 * 1000; // 1 hour

    /**
     * Index i is complication id i. Ids 0 to 3 are the dial slots and id 4, at
     * BACKGROUND_COMPLICATION_INDEX, is the full-screen background; the Engine activates all five
     * in its onCreate.
     */
    public static final int[] COMPLICATION_IDS = {0, 1, 2, 3, 4};

    /**
     * One string per tappable id, in id order, so entry i belongs to complication id i; the
     * background id 4 has no entry.
     */
    public static final String[] COMPLICATION_DIAL_MAPPING = {
            "left_chrono",
            "right_chrono",
            "bottom_chrono",
            "top_chrono"
    };

    /**
     * Leaves out the background id 4, so a tap can never resolve to it; getTappedComplicationId
     * loops over this array's length of 4.
     */
    public static final int[] TAPPABLE_COMPLICATION_IDS = {0, 1, 2, 3};

    /**
     * Row i lists the data types accepted by complication id i. Rows 2 and 3 add LONG_TEXT because
     * those ids get both a round-rect renderer for long text and a circle renderer for the short
     * types, and row 4 accepts only the full-screen large image.
     */
    public static final int[][] COMPLICATION_SUPPORTED_TYPES = {
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE
            },
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE
            },
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_LONG_TEXT,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE
            },
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_LONG_TEXT,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE
            },
            {
                    ComplicationData.TYPE_LARGE_IMAGE
            }
    };

    /**
     * Position of the background id inside COMPLICATION_IDS, so COMPLICATION_IDS[4] is the
     * background id.
     */
    static final int BACKGROUND_COMPLICATION_INDEX = 4;

    /**
     * Hour of day at which the daily step-check alarm from startStepsCheckingAlarm is first
     * scheduled.
     */
    private static final int STEPS_CHECK_HOUR = 2;
    /**
     * Stays false until the Engine receives window insets, so isRound reports a square screen
     * before that.
     */
    private boolean mIsRound = false;

    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;
    protected DefaultSettingsStore mDefaultSettingsStore;
    protected SettingsStore mSettingsStore;
    private GoogleFitPedometer mGoogleFitPedometer;

    private Pedometer mPedometer;

    private AlarmManager mAlarmManager;

    private WatchFaceStyle mWatchFaceStyle;
    private ScaledDrawable mScaledDrawable;
    private DataItemStoreContainer mStoreContainer;
    /**
     * Starts as DEVICE; mSettingsStoreListener compares it with the stored source to detect a
     * change.
     */
    private StepsSource mStepsSource = StepsSource.DEVICE;

    private PackageManager mPackageManager;
    /**
     * The one Engine for this service; most protected helpers forward to it, so they must not run
     * before onCreate.
     */
    private Engine mEngine;
    /** Registered in onCreate and unregistered in onDestroy. */
    private ComplConfiguratedReceiver mComplicationConfiguredReceiver;

    /**
     * Registered only by requestBatteryLevelUpdates, so battery updates flow only after a subclass
     * asks for them.
     */
    private final BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBatteryIntent(intent);
        }
    };

    /**
     * Receives the platform's once-a-minute time tick and invalidates the face through onTimeTick,
     * even when the Engine's frame timer is stopped.
     */
    private final BroadcastReceiver mTimeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    /**
     * Ignores isLocalChange, so local and synced updates both reach the onWeatherStoreUpdated
     * hook.
     */
    private final DataItemStore.DataItemStoreListener mWeatherStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean isLocalChange) {
            onWeatherStoreUpdated(mWeatherStore);
        }
    };

    private final DataItemStore.DataItemStoreListener mBatteryStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean isLocalChange) {
            onBatteryStoreUpdated(mBatteryStore);
        }
    };

    /**
     * Reacts only when the stored steps source differs from mStepsSource, so unrelated settings
     * changes leave the step listeners running as they are.
     */
    private final DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean isLocalChange) {
            if (mDefaultSettingsStore.getStepsSource() != mStepsSource) {
                mStepsSource = mDefaultSettingsStore.getStepsSource();
                // A restart applies only in the ON state; in other states the new source is picked
                // up the next time updateWatchState moves to ON and calls startStepsListener.
                if (getWatchState() == WatchFace.WatchState.ON) {
                    stopStepsListener();
                    startStepsListener();
                }
            }
        }
    };

    /**
     * Google Fit gives a single total, so the same value is passed for both arguments;
     * onStepCountReceived stores only the first.
     */
    private final GoogleFitPedometer.OnGoogleFitStepsReceived mGoogleFitPedometerListener = new GoogleFitPedometer.OnGoogleFitStepsReceived() {
        @Override
        public void onGoogleFitStepsReceived(int steps) {
            onStepCountReceived(steps, steps);
        }
    };

    /**
     * Forwards both styles to the Engine's ComplicationPainter, so it is only usable after
     * onCreate has built the Engine.
     */
    protected void updateStyle(ComplicationStyle complicationStyleActive,
                               ComplicationStyle complicationStyleAmbient) {
        mEngine.updateStyle(complicationStyleActive, complicationStyleAmbient);
    }

    public boolean isRound() {
        return mIsRound;
    }

    /**
     * Order matters: the application check comes first, the stores and scaled drawable are
     * assigned before new Engine() because its constructor reads mSettingsStore and
     * getScaledDrawable(), and the listeners and receivers are registered last, once every field
     * they touch exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Throws IllegalStateException when the manifest application is not a
        // SmartWatchWearApplication, which leaves every later field null; onDestroy's null checks
        // cover that case.
        assertApplicationRegistered();

        WatchApplication application = WatchApplication.getInstance();
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mPackageManager = getPackageManager();

        mWeatherStore = application.getWeatherStore();
        mBatteryStore = application.getBatteryStore();
        mDefaultSettingsStore = application.getDefaultSettingsStore();
        mSettingsStore = application.getSettingsStore();

        // The Pedometer reports back to this service through the listener interface the class
        // implements.
        mPedometer = new Pedometer(this);
        mPedometer.setOnStepCountReceivedListener(this);

        mGoogleFitPedometer = new GoogleFitPedometer();
        mGoogleFitPedometer.setListener(mGoogleFitPedometerListener);

        mScaledDrawable = ScaledDrawable.getInstance(this);

        mStoreContainer = SmartWatchWearApplication.getInstance().getStoreContainer();

        mEngine = new Engine();

        // Applies a style that a subclass passed to setWatchFaceStyle before the Engine existed.
        if (mWatchFaceStyle != null) {
            mEngine.setWatchFaceStyle(mWatchFaceStyle);
        }

        mComplicationConfiguredReceiver = new ComplConfiguratedReceiver();
        IntentFilter intentFilter = new IntentFilter(WatchFaceUtils.COMPLICATION_CONFIGURATED_ACTION);
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach
        // ComplConfiguratedReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mComplicationConfiguredReceiver, intentFilter);

        mWeatherStore.registerListener(mWeatherStoreListener);
        mBatteryStore.registerListener(mBatteryStoreListener);
        mDefaultSettingsStore.registerListener(mSettingsStoreListener);

        IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(mTimeUpdateReceiver, timeTickFilter);

        // Registers this service on the event bus so that onEventMainThread receives the
        // TemperatureFormatChangedEvent posted by Engine.onConnected.
        SmartWatchWearApplication.getEventBus().register(this);
    }

    /**
     * Each release is null-guarded because onCreate may have thrown before the field was assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWeatherStore != null) {
            mWeatherStore.unregisterListener(mWeatherStoreListener);
        }
        if (mBatteryStore != null) {
            mBatteryStore.unregisterListener(mBatteryStoreListener);
        }
        if (mDefaultSettingsStore != null) {
            mDefaultSettingsStore.unregisterListener(mSettingsStoreListener);
        }
        if (mPedometer != null) {
            mPedometer.disableListener();
        }
        if (mGoogleFitPedometer != null) {
            mGoogleFitPedometer.setListener(null);
        }

        if (mComplicationConfiguredReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mComplicationConfiguredReceiver);
        }
        // Both receivers are unregistered even though the battery one is registered only on
        // request; the unregisterReceiver override catches and logs the IllegalArgumentException
        // raised for a receiver that was never registered.
        unregisterReceiver(mTimeUpdateReceiver);
        unregisterReceiver(mBatteryLevelReceiver);

        SmartWatchWearApplication.getEventBus().unregister(this);
    }

    /**
     * Swallows IllegalArgumentException and returns null in that case. Engine code also ends up
     * here, because the Engine is not a Context, and handleBatteryIntent treats a null result as a
     * full battery.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent intent = null;
        try {
            intent = super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
        }
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Illegal arg exception while unregistering receiver");
        }
    }

    /**
     * Called through the event bus registration in onCreate; the event comes from
     * Engine.onConnected each time the GoogleApiClient connects.
     */
    public void onEventMainThread(TemperatureFormatChangedEvent event) {
        onTemperatureFormatChanged(event.getTemperatureFormat());
    }

    protected void onTemperatureFormatChanged(TemperatureFormat temperatureFormat) {
        //Can be overridden by inheritors
    }


    /**
     * Records whether a subclass wants step counts; startStepsListener does nothing while it is
     * false.
     */
    private boolean isPedometerRequested = false;

    /**
     * Throws IllegalStateException if no StepCountReceiver is declared in the manifest. When
     * request is true the daily alarm starts at once but live listening starts only in the ON
     * state; when false, both listeners and the alarm are stopped.
     */
    protected void requestPedometerUpdates(boolean request) {
        assertReceiverRegistered("StepCountReceiver", new Intent(this, StepCountReceiver.class));

        isPedometerRequested = request;
        if (isPedometerRequested) {
            startStepsCheckingAlarm();
            if (getWatchState() == WatchFace.WatchState.ON) {
                startStepsListener();
            }
        } else {
            stopStepsListener();
            stopStepsCheckingAlarm();
        }
    }

    /**
     * Starts exactly one source: the device pedometer for DEVICE, otherwise a Google Fit update
     * request.
     */
    private void startStepsListener() {
        Log.i(TAG, "isPedometerRequested=" + isPedometerRequested + ", mStepsSource=" + mStepsSource);
        if (isPedometerRequested) {
            if (mStepsSource == StepsSource.DEVICE) {
                mPedometer.enableListener();
            } else {
                mGoogleFitPedometer.requestUpdate();
            }
        }
    }

    /**
     * Stops both sources whatever mStepsSource is, so after a source change nothing is left
     * running before startStepsListener picks the new one.
     */
    private void stopStepsListener() {
        mPedometer.disableListener();
        mGoogleFitPedometer.disconnect();
    }

    /**
     * Overrides default watch face style. Typical values that are interesting to override:
     * <ul>
     * <li>{@code setShowUnreadCountIndicator()}</li>
     * <li>{@code setHideNotificationIndicator()}</li>
     * <li>{@code setHotwordIndicatorGravity()}</li>
     * <li>{@code setStatusBarGravity()}</li>
     * <li>{@code setHideStatusBar()}</li>
     * <li>{@code setPeekOpacityMode()}</li>
     * <li>{@code setViewProtection()}</li>
     * <li>{@code setAcceptsTapEvents()}</li>
     * </ul>
     *
     * @param watchFaceStyle {@link WatchFaceStyle} with overridden values
     * @see WatchFaceStyle.Builder
     */
    public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        // Kept in the service so that a style set before onCreate can be applied once the Engine
        // is created.
        mWatchFaceStyle = watchFaceStyle;

        if (mEngine != null) {
            mEngine.setWatchFaceStyle(mWatchFaceStyle);
        }
    }

    /**
     * Callback called whenever a tap event occurred outside of the complications.
     * <p/>
     * Note, you must first enable it using {@link WatchFaceStyle.Builder#setAcceptsTapEvents(boolean)}.
     *
     * @param tapType   may be {@link #TAP_TYPE_TOUCH}, {@link #TAP_TYPE_TOUCH_CANCEL} or {@link #TAP_TYPE_TAP}
     * @param x         The X position on the screen of the event
     * @param y         The Y position on the screen of the event
     * @param eventTime Time in milliseconds for the event (SystemClock.uptimeMillis())
     */
    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
        //Can be overridden by implementors.
    }

    /**
     * Returns the id of the tappable complication at the given position.
     *
     * @param x x position of tap event
     * @param y y position of tap event
     *
     * @return complication id that is tapped or -1
     */
    protected int getComplicationTappedId(int x, int y) {
        // Delegates to the Engine, so it returns only ids 0 to 3 that are visible and contain the
        // point, else -1.
        return mEngine.getTappedComplicationId(x, y);
    }

    /**
     * Invoked when properties of the watch face change.
     * <p/>
     * The {@code properties} {@link Bundle} contains a set of properties related to a watch face,
     * e.g. {@code WatchFaceService#PROPERTY_BURN_IN_PROTECTION}.
     * <p/>
     * Example:
     * <pre>
     * <code>
     * &#64;Override
     * public void onPropertiesChanged(Bundle properties) {
     *     super.onPropertiesChanged(properties);
     *     boolean burnInProtection = properties.getBoolean(
     *             WatchFaceService.PROPERTY_BURN_IN_PROTECTION);
     *
     *     // change appearance...
     * }
     * </code>
     * </pre>
     *
     * @param properties a {@link Bundle} with the corresponding property keys
     */
    protected void onPropertiesChanged(Bundle properties) {
        // Default implementation only logs; the Engine calls this after its own
        // super.onPropertiesChanged.
        Log.d(TAG, "onPropertiesChanged()");
    }

    /**
     * Schedules the daily broadcast to StepCountReceiver only when no matching PendingIntent
     * exists yet, so repeated calls do not reschedule or shift the alarm.
     */
    private void startStepsCheckingAlarm() {
        Intent intent = new Intent(this, StepCountReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating an intent, which makes this a pure
        // existence check.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent == null) {
            alarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            //If the alarm has not already been set, we generate a new alarm to start at 2 am. Do not wake the CPU to notify.
            Calendar calendar = Calendar.getInstance();
            // Only HOUR_OF_DAY is replaced; minutes and seconds stay at the current values.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, STEPS_CHECK_HOUR);

            Calendar currentCalendar = Calendar.getInstance();
            // Example: at 14:37 the target is 02:37 today, which is already past, so it moves to
            // 02:37 tomorrow; at 01:10 the target is 02:10 today and is kept.
            if (currentCalendar.after(calendar)) {
                calendar.add(Calendar.DATE, 1);
            }
            // RTC rather than RTC_WAKEUP does not wake a sleeping device, and the inexact
            // repeating daily interval lets the system batch the delivery.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    /**
     * Cancels the alarm only if a matching PendingIntent is found; otherwise there is nothing to
     * cancel.
     */
    private void stopStepsCheckingAlarm() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, new Intent(this, StepCountReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Used by the device Pedometer and, through mGoogleFitPedometerListener, by Google Fit. The
     * count is committed with the Engine's GoogleApiClient and sync failures are only logged.
     */
    @Override
    public void onStepCountReceived(int sinceReboot, int sinceLocalSetting) {
        mDefaultSettingsStore.setStepsCount(sinceReboot);
        mDefaultSettingsStore.commit(getGoogleApiClient(), new DataItemStore.Callback() {
            @Override
            public void onError(StoreSyncFailedException e) {
                // Substitutes an empty string because the exception message can be null.
                Log.e("StoreSyncFailedExcepti", e.getMessage() == null ? "" : e.getMessage());
            }
        });
    }

    protected void onWeatherStoreUpdated(WeatherStore store) {
        //Can be overridden
    }

    protected void onBatteryStoreUpdated(BatteryStore store) {
        //Can be overridden
    }

    protected void onWatchStateChanged(WatchFace.WatchState watchState) {
        //Can be overridden
    }

    /**
     * Runs first in onCreate, because the stores and the event bus come from
     * SmartWatchWearApplication.
     */
    private void assertApplicationRegistered() {
        if (!(getApplication() instanceof SmartWatchWearApplication)) {
            throw new IllegalStateException("SmartWatchApplication from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    /**
     * Queries the PackageManager for receivers that resolve the intent and throws
     * IllegalStateException when none is found, naming the missing receiver.
     */
    private void assertReceiverRegistered(String receiverName, Intent intent) {
        List<ResolveInfo> broadcastReceivers = mPackageManager.queryBroadcastReceivers(intent, 0);
        if (broadcastReceivers == null || broadcastReceivers.isEmpty()) {
            throw new IllegalStateException(receiverName + " is not registered in manifest.");
        }
    }

    /**
     * Reused by checkNotification to avoid allocating a Calendar on each check.
     */
    private final Calendar mRateTempCalendar = Calendar.getInstance();
    /**
     * Wall-clock time of the previous updateTimeWorn call; 0 means no previous call, and
     * Engine.onDestroy resets it to 0.
     */
    private long mLastTimeTick = 0;

    /**
     * Shows the rate prompt when the user has not opted out, the accumulated worn time exceeds the
     * stored interval, and the current time falls strictly between 19:30:00 and 20:00:00 today.
     */
    private void checkNotification() {
        Log.d("SpeedWatchService", "checkNotification()");

        RateAppPreferences preferences = RateAppPreferences.getInstance(this);
        if (!preferences.isStopShowingNotification()) {

            long timeWorn = preferences.getTimeWorn();
            long notificationShowInterval = preferences.getNotificationShowInterval();
            Log.d("SpeedWatchService", "...show interval: " + notificationShowInterval);

            // Worn time and interval come from RateAppPreferences and are compared in the same
            // unit.
            if (timeWorn > notificationShowInterval) {
                long currentTimeMillis = System.currentTimeMillis();
                mRateTempCalendar.setTimeInMillis(currentTimeMillis);
                Log.d("SpeedWatchService", String.format(Locale.US, "...current time: %02d:%02d:%02d",
                        mRateTempCalendar.get(Calendar.HOUR_OF_DAY),
                        mRateTempCalendar.get(Calendar.MINUTE),
                        mRateTempCalendar.get(Calendar.SECOND)));

                // Builds 19:30:00 today in the reusable calendar as the lower bound.
                mRateTempCalendar.set(Calendar.HOUR_OF_DAY, 19);
                mRateTempCalendar.set(Calendar.MINUTE, 30);
                mRateTempCalendar.set(Calendar.SECOND, 0);

                // Example: at 19:45 the time is past 19:30, the bound moves to 20:00:00, and since
                // 19:45 is earlier the prompt is shown; at 20:10 it is "too late" and at 19:00
                // "too early".
                if (currentTimeMillis > mRateTempCalendar.getTimeInMillis()) {
                    mRateTempCalendar.set(Calendar.HOUR_OF_DAY, 20);
                    mRateTempCalendar.set(Calendar.MINUTE, 0);
                    mRateTempCalendar.set(Calendar.SECOND, 0);

                    if (currentTimeMillis < mRateTempCalendar.getTimeInMillis()) {
                        Log.d("SpeedWatchService", "...time is in bounds");
                        // Worn time is reset before showing, so the next prompt needs another full
                        // interval of wear.
                        preferences.setTimeWorn(0);
                        showRateNotification();
                    } else {
                        Log.d("SpeedWatchService", "...time outside bounds (too late)");
                    }
                } else {
                    Log.d("SpeedWatchService", "...time outside bounds (too early)");
                }
            }
        }
    }

    /**
     * Posts one notification with three actions that broadcast distinct action strings, plus the
     * app icon and the app name as title.
     */
    protected void showRateNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        final Intent yesIntent = new Intent("co.smartwatchface.wear.library.rate.ACTION_YES");
        // All three PendingIntents use request code 0, but their intents have different actions,
        // so they stay separate; FLAG_UPDATE_CURRENT refreshes any existing one.
        PendingIntent yesPendingIntent = PendingIntent.getBroadcast(this, 0, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action yesAction = new NotificationCompat.Action.Builder(watch.face.free.aviator.R.drawable.ic_yes, "Happy to rate it", yesPendingIntent).build();

        final Intent noIntent = new Intent("co.smartwatchface.wear.library.rate.ACTION_NO");
        PendingIntent noPendingIntent = PendingIntent.getBroadcast(this, 0, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action noAction = new NotificationCompat.Action.Builder(watch.face.free.aviator.R.drawable.ic_no, "Give feedback", noPendingIntent).build();

        final Intent cancelIntent = new Intent("co.smartwatchface.wear.library.rate.ACTION_CANCEL");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(watch.face.free.aviator.R.drawable.ic_full_cancel, "Cancel", cancelPendingIntent).build();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getAppIconId())
                .setColor(Color.BLACK)
                .setContentTitle(getString(pl.tellezo.commons.R.string.app_name))
                .setContentText("Are you enjoying the watch face?")
                .addAction(yesAction)
                .addAction(noAction)
                .addAction(cancelAction)
                .setAutoCancel(true);

        // The fixed id 1 makes a repeated prompt replace the earlier one, and setAutoCancel
        // removes it once the user taps.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Falls back to the commons launcher icon when the package's ApplicationInfo cannot be read.
     */
    private int getAppIconId() {
        int icon = pl.tellezo.commons.R.drawable.ic_launcher;
        try {
            icon = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).icon;

        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, ex);
        }

        return icon;
    }

    /**
     * Adds the wall-clock time since the previous call to the stored worn time. The first call
     * after start or after Engine.onDestroy only records a baseline, so time spent with the face
     * off is not counted.
     */
    private void updateTimeWorn() {
        long timeTick = System.currentTimeMillis();

        if (mLastTimeTick == 0) {
            mLastTimeTick = timeTick;
        } else {
            RateAppPreferences preferences = RateAppPreferences.getInstance(this);
            long currentTimeWorn = preferences.getTimeWorn();
            // Example: stored 600000 ms, last call at T and this one at T+60000 ms gives 660000
            // ms.
            long newTimeWorn = currentTimeWorn + (timeTick - mLastTimeTick);
            Log.d("SpeedWatchService", "Last time worn: " + currentTimeWorn + ", new time worn: " + newTimeWorn);

            preferences.setTimeWorn(newTimeWorn);

            mLastTimeTick = timeTick;
        }
    }

    @Override
    public final Engine onCreateEngine() {
        return mEngine;
    }

    /**
     * Called by Engine.onApplyWindowInsets after mIsRound has been updated, so isRound is already
     * current inside the override.
     */
    protected abstract void onApplyWindowInsets(WindowInsets insets);

    /**
     * Triggered each minute by mTimeUpdateReceiver; it only invalidates, so the next onDraw
     * refreshes the calendar.
     */
    protected void onTimeTick() {
        mEngine.invalidateWatchFace();
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last battery
     * intent, which gives an immediate reading before the first live update.
     */
    protected void requestBatteryLevelUpdates() {
        IntentFilter batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryLevelIntent = registerReceiver(mBatteryLevelReceiver, batteryChangedFilter);

        handleBatteryIntent(batteryLevelIntent);
    }

    /**
     * Converts the battery intent to a 0..1 fraction and passes it to onBatteryLevelChanged.
     */
    private void handleBatteryIntent(Intent batteryLevelIntent) {
        float level;
        float scale;

        if (batteryLevelIntent == null) {
            level = -1;
            scale = -1;
        } else {
            level = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        float currentBatteryPct;
        // A missing intent or extra is reported as 1f, which is a full battery. Example: level 45,
        // scale 100 gives 0.45.
        if (level == -1 || scale == -1) {
            currentBatteryPct = 1f;
        } else {
            currentBatteryPct = (level / scale);
        }
        onBatteryLevelChanged(currentBatteryPct);
    }

    /**
     * Last level sent to the store; it starts at 1f, so the first real reading below 100 % is
     * sent.
     */
    private float mLastWatchBatteryLevel = 1f;

    /**
     * Writes to the battery store only when it allows watch battery updates and the whole percent
     * changed.
     */
    protected void onBatteryLevelChanged(float batteryPct) {

        if (mBatteryStore.getSendWatchBatteryUpdates()) {
            // Compares whole percents. Example: last 0.451 and new 0.449 both round to 45, so
            // nothing is sent; last 1f (100) and new 0.45 (45) differ, so it is committed.
            if (Math.round(mLastWatchBatteryLevel * 100) != Math.round(batteryPct * 100)) {
                Log.d(TAG, "Sending new watch battery level: " + batteryPct);
                mLastWatchBatteryLevel = batteryPct;
                mBatteryStore.setWatchBatteryLevel(batteryPct);
                mBatteryStore.commit(getGoogleApiClient(), new DataItemStore.Callback() {
                    @Override
                    public void onError(StoreSyncFailedException e) {
                        Log.w(TAG, "Error while saving watch battery.", e);
                    }
                });
            }
        }
    }

    /**
     * Returns the Engine's client, which onVisibilityChanged connects while the face is visible
     * and disconnects when it is hidden.
     */
    protected GoogleApiClient getGoogleApiClient() {
        return mEngine.mGoogleApiClient;
    }

    /**
     * Handles the local complication-configured broadcast for ids 0 to 3 only; a missing action,
     * id or system-complication extra leaves everything unchanged.
     */
    private class ComplConfiguratedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ComplConfiguratedReceiv", "OnReceive");
            if(intent.getAction().equals(WatchFaceUtils.COMPLICATION_CONFIGURATED_ACTION)) {
                if(intent.hasExtra(WatchFaceUtils.COMPLICATION_CONFIGURATED_ID_EXTRA)) {
                    int id = intent.getIntExtra(WatchFaceUtils.COMPLICATION_CONFIGURATED_ID_EXTRA, -1);
                    // Rejects -1 (missing id) and the background id 4.
                    if(id >= 0 && id < 4) {
                        if(intent.hasExtra(WatchFaceUtils.COMPLICATION_CONFIGURATED_IS_SYSTEM_COMPLICATION)) {
                            Log.d("ComplConfiguratedReceiv", "Has system Compl");
                            if (intent.getBooleanExtra(WatchFaceUtils.COMPLICATION_CONFIGURATED_IS_SYSTEM_COMPLICATION, false)) {
                                Log.d("ComplConfiguratedReceiv", "Is system compl");
                                // Each case shows the same id, so any id from 0 to 3 becomes
                                // visible in the painter.
                                switch (id) {
                                    case 0:
                                        mEngine.mComplicationPainter.showComplication(id);
                                        break;
                                    case 1:
                                        mEngine.mComplicationPainter.showComplication(id);
                                        break;
                                    case 2:
                                        mEngine.mComplicationPainter.showComplication(id);
                                        break;
                                    case 3:
                                        mEngine.mComplicationPainter.showComplication(id);
                                        break;
                                }
                                // Showing commits the settings store right away. Hiding changes
                                // painter state, and for the top slot commits the full logo flag;
                                // hidden ids are written back in Engine.onDestroy.
                                mSettingsStore.commit(null);
                            } else {
                                Log.d("ComplConfiguratedReceiv", "Is not system compl");
                                // Hides the slot in the painter only; the hidden set is persisted
                                // when Engine.onDestroy writes it to the settings store.
                                mEngine.mComplicationPainter.hideComplication(id);

                                if (id == 3) {
                                    mSettingsStore.setShowFullLogo(true);
                                    mSettingsStore.commit(null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the interactive frame rate and immediately restarts the frame loop through the
     * Engine.
     */
    protected void setRefreshRate(RefreshRate refreshRate) {
        mEngine.setRefreshRate(refreshRate);
    }

    // Engine interaction methods
    protected void setAmbientRefreshRate(RefreshRate refreshRate) {
        mEngine.setAmbientRefreshRate(refreshRate);
    }

    protected void onGoogleApiClientConnected(GoogleApiClient googleApiClient) {
        //Can be overridden in inheritors.
    }

    protected ScaledDrawable getScaledDrawable() {
        return mScaledDrawable;
    }

    protected Drawable getScaledDrawable(int resourceId, float factor) {
        return mScaledDrawable.getScaledDrawable(resourceId, factor);
    }

    protected Drawable getScaledDrawableWithColor(int resourceId, int color, float ratio) {
        return mScaledDrawable.getScaledDrawableWithColor(resourceId, color, ratio);
    }

    // Watch entity access methods
    protected WatchFace.WatchState getWatchState() {
        // Reads the Engine's state directly; it is OFF until the Engine's first visibility change.
        return mEngine.mWatchState;
    }

    public WeatherStore getWeatherStore() {
        return mWeatherStore;
    }

    public BatteryStore getBatteryStore() {
        return mBatteryStore;
    }

    /**
     * The Engine also implements WatchFace, so layers drawn by it receive the Engine itself.
     */
    protected final WatchFace getWatchFace() {
        return mEngine;
    }

    /**
     * Layers added here are drawn before the complications, so complications paint over them.
     */
    protected final CompoundBasicLayer getUnderComplicationLayer() {
        return mEngine.getUnderComplicationLayer();
    }

    /**
     * Wear engine that owns the frame timer, the complication painter and data, the layer tree,
     * the GoogleApiClient and the watch state machine (OFF, AMBIENT, ON). It also implements
     * WatchFace so layers can read the size, center, time and state.
     */
    @SuppressLint("HandlerLeak")
    private class Engine extends CanvasWatchFaceService.Engine implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WatchFace {
        /**
         * Message that invalidates the face and, while the timer should run, reschedules itself.
         */
        static final int MSG_UPDATE_TIME = 0;

        /** Delay used to cancel complication highlight display. */
        public static final long CANCEL_COMPLICATION_HIGHLIGHTED_DELAY_MS = 300;

        /**
         * Message carrying the complication id to un-highlight in arg1.
         */
        private static final int MSG_CANCEL_COMPLICATION_HIGHLIGHTED = 1;

        /**
         * The background complication covers the whole face: full width and height, centered at
         * (0.5, 0.5).
         */
        private static final float BACKGROUND_COMPLICATION_WIDTH_FRACTION = 1.0f;
        private static final float BACKGROUND_COMPLICATION_HEIGHT_FRACTION = 1.0f;
        private static final float BACKGROUND_COMPLICATION_CENTER_X_FRACTION = 0.5f;
        private static final float BACKGROUND_COMPLICATION_CENTER_Y_FRACTION = 0.5f;

        /**
         * Size of the long-text round-rect slots, given as fractions of the face: half its width
         * and 0.175 of its height.
         */
        private static final float ROUND_RECT_COMPLICATION_WIDTH_FRACTION = .5f;
        private static final float ROUND_RECT_COMPLICATION_HEIGHT_FRACTION = .175f;

        /**
         * The same fraction is passed as both width and height for every circle slot, so they are
         * drawn as equal-sized circles.
         */
        private static final float CIRCLE_COMPLICATION_DIAMETER_FRACTION = .32f;

        /**
         * Circle centers come from the shared ChronoPosition values, so the slots line up with
         * those positions.
         */
        private final float LOWER_CIRCLE_COMPLICATION_CENTER_X_FRACTION = ChronoPosition.BOTTOM.getPositionX();
        private final float LOWER_CIRCLE_COMPLICATION_CENTER_Y_FRACTION = ChronoPosition.BOTTOM.getPositionY();

        private final float LOWER_ROUND_RECT_COMPLICATION_CENTER_X_FRACTION = ChronoPosition.BOTTOM.getPositionX();
        /**
         * Unlike the other centers, this y fraction is fixed here rather than taken from
         * ChronoPosition.BOTTOM.
         */
        private final float LOWER_ROUND_RECT_COMPLICATION_CENTER_Y_FRACTION = .765625f;

        private final float TOP_CIRCLE_COMPLICATION_CENTER_X_FRACTION = ChronoPosition.TOP.getPositionX();
        private final float TOP_CIRCLE_COMPLICATION_CENTER_Y_FRACTION = ChronoPosition.TOP.getPositionY();

        private final float TOP_ROUND_RECT_COMPLICATION_CENTER_X_FRACTION = ChronoPosition.TOP.getPositionX();
        private final float TOP_ROUND_RECT_COMPLICATION_CENTER_Y_FRACTION = ChronoPosition.TOP.getPositionY();

        private final float LEFT_CIRCLE_COMPLICATION_CENTER_X_FRACTION = ChronoPosition.LEFT.getPositionX();
        private final float LEFT_CIRCLE_COMPLICATION_CENTER_Y_FRACTION = ChronoPosition.LEFT.getPositionY();

        private final float RIGHT_CIRCLE_COMPLICATION_CENTER_X_FRACTION = ChronoPosition.RIGHT.getPositionX();
        private final float RIGHT_CIRCLE_COMPLICATION_CENTER_Y_FRACTION = ChronoPosition.RIGHT.getPositionY();

        /**
         * Latest data per complication id, created in onCreate and read by onComplicationTap to
         * find the tap action.
         */
        private SparseArray<ComplicationData> mComplicationsData;

        /**
         * Handler that clears a tap highlight after the delay; messages are posted from
         * onComplicationTap.
         */
        private final Handler mDisableComplicationHighlightHandler = new DisableComplicationHighlightHandler();

        /**
         * Created in the constructor, so the complication-configured receiver and the tap logic
         * can use it before the surface exists.
         */
        private ComplicationPainter mComplicationPainter;

        /**
         * Frame loop: each message invalidates once, and it keeps rescheduling only while the face
         * is visible and not ambient.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();

                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // The ambient rate is chosen whenever isInAmbientMode() is true at
                            // this moment, and the interactive rate otherwise.
                            RefreshRate refreshRate = isInAmbientMode() ? mAmbientRefreshRate : mRefreshRate;
                            // The RefreshRate computes the wait from the current time, which sets
                            // the spacing of frames while the loop runs.
                            long delayMs = refreshRate.getDelay(timeMs);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Built when the Engine is constructed; it is connected and disconnected in
         * onVisibilityChanged, and connection events arrive at this Engine's callbacks.
         */
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(EAPWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        /**
         * Registered only while visible; it moves the shared calendar to the new zone and the
         * current time.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the zone id from the "time-zone" extra of the time zone change broadcast.
                TimeZone timeZone = TimeZone.getTimeZone(intent.getStringExtra("time-zone"));
                mCalendar.setTimeZone(timeZone);
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }
        };

        boolean mVisible;
        boolean mAmbient;

        float mWidth;
        float mHeight;

        WatchFaceStyle mWatchFaceStyle;
        /**
         * Derived only by updateWatchState from the visible and ambient flags; it starts as OFF.
         */
        WatchState mWatchState = WatchState.OFF;

        final Calendar mCalendar = Calendar.getInstance();
        final PointF mWatchCenter = new PointF();
        final CompoundBasicLayer mRootLayer = new CompoundBasicLayer();
        final CompoundBasicLayer mUnderComplicationLayer = new CompoundBasicLayer();

        /**
         * Both rates default to 15 frames per second until a subclass changes them.
         */
        RefreshRate mRefreshRate = RefreshRate.FPS_15;
        RefreshRate mAmbientRefreshRate = RefreshRate.FPS_15;

        /**
         * 0 means no request yet, so the first gate in requestGpsForWeather passes on the first ON
         * transition.
         */
        private long mLastRequestGpsForWeather = 0;

        /**
         * Complications are set up at construction, so the service must have mSettingsStore and
         * the scaled drawable ready before new Engine().
         */
        public Engine() {
            initializeComplications();
        }

        public CompoundBasicLayer getRootLayer() {
            return mRootLayer;
        }

        public CompoundBasicLayer getUnderComplicationLayer() {
            return mUnderComplicationLayer;
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // A style set earlier through setWatchFaceStyle is kept; otherwise a default built by
            // prepareStyle, with taps enabled, is applied.
            if (mWatchFaceStyle == null) {
                WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(EAPWatchFaceService.this);
                prepareStyle(builder);
                setWatchFaceStyle(builder.build());
            }

            EAPWatchFaceService.this.getResources();

            // Sized for all five ids; filled by onComplicationDataUpdate.
            mComplicationsData = new SparseArray<>(COMPLICATION_IDS.length);

            // Activates every id, including the background 4, so data arrives for all slots.
            setActiveComplications(COMPLICATION_IDS);
        }

        /**
         * Prepares the WatchFaceStyle before it is applied to the engine: accepts tap events.
         *
         * @param builder WatchFaceStyle.Builder used to customize style
         */
        protected void prepareStyle(WatchFaceStyle.Builder builder) {
            builder.setAcceptsTapEvents(true);
        }

        /**
         * Creates the painter, restores the persisted hidden ids and registers one renderer per
         * slot shape. Both the ambient and active styles refer to one ComplicationStyle object
         * until updateStyle replaces them.
         */
        private void initializeComplications() {
            Context applicationContext = getApplicationContext();

            mComplicationPainter = new ComplicationPainter();
            // Restores hidden slots from the settings store; Engine.onDestroy writes the set back.
            mComplicationPainter.setHiddenComplicationIds(mSettingsStore.getHiddenComplicationIds());

            ComplicationStyle complicationStyleActive = new ComplicationStyle(
                    getContext().getColor(watch.face.free.aviator.R.color.complication_main_text_color),
                    getContext().getColor(watch.face.free.aviator.R.color.white)
            );
            ComplicationStyle complicationStyleAmbient =  complicationStyleActive;

            /* Initializes background complication.*/
            BackgroundComplicationRenderer backgroundComplicationRenderer =
                    new BackgroundComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient);
            // The background renderer accepts only large images and covers the whole face.
            mComplicationPainter.addComplicationRenderer(
                    backgroundComplicationRenderer, COMPLICATION_IDS[BACKGROUND_COMPLICATION_INDEX],
                    new int[]{ComplicationData.TYPE_LARGE_IMAGE},
                            BACKGROUND_COMPLICATION_CENTER_X_FRACTION,
                            BACKGROUND_COMPLICATION_CENTER_Y_FRACTION,
                            BACKGROUND_COMPLICATION_WIDTH_FRACTION,
                            BACKGROUND_COMPLICATION_HEIGHT_FRACTION);


            /* Initializes left complication.*/
            CircleComplicationRenderer leftSideComplicationRenderer =
                    new CircleComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient)
                    .setScaledDrawableAndScale(getScaledDrawable(),
                            WatchApplication.getInstance().getScale());
            // Left and right circles accept short text, ranged values, icons and small images,
            // matching rows 0 and 1 of COMPLICATION_SUPPORTED_TYPES.
            mComplicationPainter.addComplicationRenderer(
                    leftSideComplicationRenderer, COMPLICATION_IDS[0],
                    new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_RANGED_VALUE,
                            ComplicationData.TYPE_ICON, ComplicationData.TYPE_SMALL_IMAGE},
                            LEFT_CIRCLE_COMPLICATION_CENTER_X_FRACTION,
                            LEFT_CIRCLE_COMPLICATION_CENTER_Y_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION);

        /* Initializes right complication.*/
            CircleComplicationRenderer rightSideComplicationRenderer =
                    new CircleComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient)
                    .setScaledDrawableAndScale(getScaledDrawable(),
                            WatchApplication.getInstance().getScale());
            mComplicationPainter.addComplicationRenderer(
                    rightSideComplicationRenderer, COMPLICATION_IDS[1],
                    new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_RANGED_VALUE,
                            ComplicationData.TYPE_ICON, ComplicationData.TYPE_SMALL_IMAGE},
                            RIGHT_CIRCLE_COMPLICATION_CENTER_X_FRACTION,
                            RIGHT_CIRCLE_COMPLICATION_CENTER_Y_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION);

            // Id 2 gets this long-text round-rect and also the circle renderer below, with
            // disjoint type sets, so which one draws depends on the incoming data type inside
            // ComplicationPainter.
            RoundRectComplicationRenderer bottomComplicationRender =
                    new RoundRectComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient);
            mComplicationPainter.addComplicationRenderer(
                    bottomComplicationRender, COMPLICATION_IDS[2], new int[]{ComplicationData.TYPE_LONG_TEXT},
                            LOWER_ROUND_RECT_COMPLICATION_CENTER_X_FRACTION,
                            LOWER_ROUND_RECT_COMPLICATION_CENTER_Y_FRACTION,
                            ROUND_RECT_COMPLICATION_WIDTH_FRACTION,
                            ROUND_RECT_COMPLICATION_HEIGHT_FRACTION);

            CircleComplicationRenderer lowerSideComplicationRenderer =
                    new CircleComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient)
                    .setScaledDrawableAndScale(getScaledDrawable(),
                            WatchApplication.getInstance().getScale());
            // Registered under the same id 2 as the round-rect above, for the short types only.
            mComplicationPainter.addComplicationRenderer(
                    lowerSideComplicationRenderer, COMPLICATION_IDS[2],
                    new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_RANGED_VALUE,
                            ComplicationData.TYPE_ICON, ComplicationData.TYPE_SMALL_IMAGE},
                            LOWER_CIRCLE_COMPLICATION_CENTER_X_FRACTION,
                            LOWER_CIRCLE_COMPLICATION_CENTER_Y_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION);

            RoundRectComplicationRenderer topComplicationRender =
                    new RoundRectComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient);
            // Id 3 follows the same pattern as id 2: a long-text round-rect here and a short-type
            // circle next, both centered on ChronoPosition.TOP.
            mComplicationPainter.addComplicationRenderer(
                    topComplicationRender, COMPLICATION_IDS[3], new int[]{ComplicationData.TYPE_LONG_TEXT},
                            TOP_ROUND_RECT_COMPLICATION_CENTER_X_FRACTION,
                            TOP_ROUND_RECT_COMPLICATION_CENTER_Y_FRACTION,
                            ROUND_RECT_COMPLICATION_WIDTH_FRACTION,
                            ROUND_RECT_COMPLICATION_HEIGHT_FRACTION);


            CircleComplicationRenderer topSideComplicationRenderer =
                    new CircleComplicationRenderer(
                            applicationContext, complicationStyleActive, complicationStyleAmbient)
                    .setScaledDrawableAndScale(getScaledDrawable(),
                            WatchApplication.getInstance().getScale());
            mComplicationPainter.addComplicationRenderer(
                    topSideComplicationRenderer, COMPLICATION_IDS[3],
                    new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_RANGED_VALUE,
                            ComplicationData.TYPE_ICON, ComplicationData.TYPE_SMALL_IMAGE},
                            TOP_CIRCLE_COMPLICATION_CENTER_X_FRACTION,
                            TOP_CIRCLE_COMPLICATION_CENTER_Y_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION,
                            CIRCLE_COMPLICATION_DIAMETER_FRACTION);
        }

        public void updateStyle(ComplicationStyle complicationStyleActive,
                                ComplicationStyle complicationStyleAmbient) {
            mComplicationPainter.updateStyle(complicationStyleActive, complicationStyleAmbient);
        }

        @Override
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            // Keeps the style so that onCreate does not replace it with the default.
            mWatchFaceStyle = watchFaceStyle;
            super.setWatchFaceStyle(watchFaceStyle);
        }

        @Override
        public void onDestroy() {
            // Persists the hidden slots that ComplConfiguratedReceiver may have changed, before
            // the timer and layers are torn down.
            mSettingsStore.setHiddenComplicationIds(mComplicationPainter.getHiddenComplications());
            mSettingsStore.commit(null);
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mRootLayer.destroy(this);
            mUnderComplicationLayer.destroy(this);

            // Tolerates a receiver that was never registered, through the service's
            // unregisterReceiver override.
            unregisterReceiver(mTimeZoneReceiver);
            // Resets the worn-time baseline so the gap until the next engine session is not
            // counted as worn.
            mLastTimeTick = 0;
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            mVisible = visible;

            // The state is recomputed before the client connects, so an ON transition may call
            // notifyWatchAwake before the connection is made.
            updateWatchState(mAmbient, mVisible);

            invalidate();

            // While visible, the client connects, time zone changes are tracked, and the calendar
            // resyncs to the default zone to pick up changes missed while hidden.
            if (visible) {
                mGoogleApiClient.connect();
                registerReceiver(mTimeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
                mCalendar.setTimeZone(TimeZone.getDefault());
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                // When hidden, the time zone receiver is removed and the client is disconnected
                // only if it is connected.
                unregisterReceiver(mTimeZoneReceiver);

                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }

            // Starts or stops the frame loop to match the new visibility.
            updateTimer();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Stored before the subclass hook, so isRound() is correct inside it.
            mIsRound = insets.isRound();

            EAPWatchFaceService.this.onApplyWindowInsets(insets);
            invalidate();
        }

        /**
         * Only a TAP on a visible complication runs its action. Events outside all visible
         * complication bounds go to the service's onTapCommand for every tap type.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Resolved for every tap type, because a -1 result also decides forwarding to the
            // service.
            int tappedId = getTappedComplicationId(x, y);
            switch(tapType) {
                case TAP_TYPE_TAP:
                    Log.i("Complications", "Tapped complication: " + tappedId);
                    if(tappedId != -1 && mComplicationPainter.isComplicationVisible(tappedId)) {
                        onComplicationTap(tappedId);
                    }
                    break;
                case TAP_TYPE_TOUCH:
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    break;
                default:
                    break;
            }
            // Any event that hits no visible slot, whatever its type, is forwarded to the
            // service's onTapCommand.
            if(tappedId == -1) {
                EAPWatchFaceService.this.onTapCommand(tapType, x, y, eventTime);
            }
        }

        /**
         * Returns the first of ids 0 to 3 whose bounds contain the point, or -1 if none does. Ids
         * without bounds and hidden ids are skipped.
         */
        protected int getTappedComplicationId(int x, int y) {

            // Checks ids 0 to 3 in order, so where bounds overlap the lower id wins.
            for (int i = 0; i < TAPPABLE_COMPLICATION_IDS.length; i++) {
                Rect complicationBounds = mComplicationPainter.getComplicationBounds(COMPLICATION_IDS[i]);

                if(complicationBounds != null && complicationBounds.contains(x, y)
                        && mComplicationPainter.isComplicationVisible(COMPLICATION_IDS[i])) {
                    Log.i(TAG, "Tapped complication id: " + COMPLICATION_IDS[i]);
                    return COMPLICATION_IDS[i];
                }
            }
            return -1;
        }

        private void onComplicationTap(int complicationId) {
            // Uses the latest stored data; the action runs only when that data carries a tap
            // action.
            ComplicationData complicationData = mComplicationsData.get(complicationId);

            PendingIntent tapAction = complicationData.getTapAction();

            if (tapAction != null) {
                try {
                    tapAction.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "On complication tap action error " + e);
                }
                // Highlights complication while awaiting to return from invoking activity.
                mComplicationPainter.setComplicationHighlighted(complicationId, true);
                invalidate();

                // Schedules the un-highlight after 300 ms, with the id in arg1 so the right slot
                // is cleared.
                Message message = mDisableComplicationHighlightHandler.obtainMessage(
                        MSG_CANCEL_COMPLICATION_HIGHLIGHTED);
                message.arg1 = complicationId;
                mDisableComplicationHighlightHandler.sendMessageDelayed(
                        message, CANCEL_COMPLICATION_HIGHLIGHTED_DELAY_MS);
            }
        }

        @Override
        public void onComplicationDataUpdate(
                int complicationId, ComplicationData complicationData) {
            Log.d(TAG, "onComplicationDataUpdate()" + complicationId + " " + complicationData + " " + complicationData.getType());
            // Updates correct ComplicationData which updates its corresponding ComplicationRenderer.

            if (complicationId == 3 && complicationData.getType() == ComplicationData.TYPE_NOT_CONFIGURED) { //Special case only for ComplId 3
                mSettingsStore.setShowFullLogo(true);
                mSettingsStore.commit(null);
            }

            // Stored for tap lookups and passed to the painter, which draws it on the next frame.
            mComplicationsData.put(complicationId, complicationData);

            mComplicationPainter.setComplicationData(complicationId, complicationData);
        }

        /**
         * Clears the highlight for the id in arg1 and redraws.
         */
        private final class DisableComplicationHighlightHandler extends Handler {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_CANCEL_COMPLICATION_HIGHLIGHTED:
                        int complicationId = message.arg1;
                        mComplicationPainter.setComplicationHighlighted(complicationId, false);
                        invalidate();
                        break;
                }
            }
        }

        /**
         * Frames are driven only while visible and interactive; ambient redraws come from
         * onTimeTick instead.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        public void setRefreshRate(RefreshRate refreshRate) {
            mRefreshRate = refreshRate;

            // Clears any pending frame and sends one at once, which causes a redraw even when the
            // loop will not continue.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

        public void setAmbientRefreshRate(RefreshRate refreshRate) {
            mAmbientRefreshRate = refreshRate;

            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            EAPWatchFaceService.this.onPropertiesChanged(properties);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // The painter and watch state are updated only on a real change, but updateTimer runs
            // on every call.
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;

                boolean skipRenderBackground = false;

                // Renderer backgrounds are skipped only when entering ambient mode while ambient
                // mode is enabled in settings; when it is disabled in settings, backgrounds are
                // always drawn.
                if (!mSettingsStore.isAmbientModeDisabled() && mAmbient) {
                    skipRenderBackground = true;
                }
                mComplicationPainter.setRenderersDrawBackground(!skipRenderBackground);

                mComplicationPainter.setInAmbientMode(mAmbient);

                updateWatchState(mAmbient, mVisible);

                invalidate();
            }

            updateTimer();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            Paint backgroundPaint;

            // Sets a static painter flag on every frame: 0 for thin hands and 1 for any other hand
            // type, which defaults to thin when unset.
            if (HandTypes.HAND_TYPE_THIN.equals(mSettingsStore.getHandType(HandTypes.HAND_TYPE_THIN))) {
                ComplicationPainter.sComplicationType = 0;
            } else {
                ComplicationPainter.sComplicationType = 1;
            }
            // Treats the face as a square of the larger canvas side. Example: 400 x 360 gives
            // width and height 400 and center (200, 200).
            mWidth = Math.max(canvas.getWidth(), canvas.getHeight());
            mHeight = mWidth;

            mWatchCenter.set(mWidth / 2, mHeight / 2);

            // Refreshes the shared calendar each frame; getCurrentTime returns this value until
            // the next draw or time zone change.
            mCalendar.setTimeInMillis(System.currentTimeMillis());

            // Draw background
            if (isInAmbientMode()) {
                // Ambient mode fills the canvas with black; otherwise the background color
                // resource is drawn over the full canvas.
                canvas.drawColor(Color.BLACK);
            } else {
                int backColor = EAPWatchFaceService.this.getColor(pl.tellezo.commons.R.color.background);
                backgroundPaint = new Paint();
                backgroundPaint.setColor(backColor);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
            }

            // Drawing order sets stacking: under-complication layers, then complications, then
            // root layers on top.
            mUnderComplicationLayer.draw(this, canvas);
            mComplicationPainter.draw(canvas, bounds, mCalendar.getTimeInMillis());

            mRootLayer.draw(this, canvas);
        }

        /**
         * Always clears the pending frame first, so only one loop message is queued, then restarts
         * it only when the face is visible and interactive.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Maps the flags to OFF when hidden, AMBIENT when visible and ambient, and ON when visible
         * and interactive; side effects run only when the state actually changes.
         */
        private void updateWatchState(boolean ambientMode, boolean visible) {
            WatchFace.WatchState newState;

            if (visible) {
                newState = ambientMode ? WatchState.AMBIENT : WatchState.ON;
            } else {
                newState = WatchState.OFF;
            }

            if (newState != mWatchState) {
                mWatchState = newState;

                // Entering ON tells connected nodes the watch is awake, may request a weather
                // position, and starts step listening.
                if (mWatchState == WatchState.ON) {
                    notifyWatchAwake();
                    requestGpsForWeather();
                    startStepsListener();
                } else {
                    // Any transition away from ON, or between AMBIENT and OFF, stops both step
                    // sources.
                    stopStepsListener();
                }

                // Layers are told before the service hook, so subclass code sees layers already
                // updated.
                mRootLayer.onWatchStateChanged(this, mWatchState);

                EAPWatchFaceService.this.onWatchStateChanged(newState);
            }
        }

        private void requestGpsForWeather() {
            long currentTime = System.currentTimeMillis();

            // Two gates must both pass: the stored position is older than one hour and the last
            // request was over an hour ago. Example: position 90 min old but last request 30 min
            // ago means no request.
            if (currentTime - mWeatherStore.getWeatherPositionReceivedDate() > WEATHER_GPS_UPDATE_INTERVAL) {
                if (currentTime - mLastRequestGpsForWeather > WEATHER_GPS_UPDATE_INTERVAL) {
                    // The timestamp is recorded before the node lookup completes, so a failed send
                    // still waits an hour.
                    mLastRequestGpsForWeather = currentTime;

                    Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            // The same message goes to every connected node, with no payload.
                            for (Node node : getConnectedNodesResult.getNodes()) {
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), PATH_UPDATE_WEATHER_GPS, null);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Sends the awake path to each connected node each time the state becomes ON.
         */
        private void notifyWatchAwake() {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                    for (Node node : getConnectedNodesResult.getNodes()) {
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), PATH_WATCH_AWAKE, null);
                    }
                }
            });
        }

        @Override
        public boolean isRound() {
            return EAPWatchFaceService.this.mIsRound;
        }

        /**
         * On each connection the service hook runs, every store reloads, and the current
         * temperature format is posted on the event bus, which returns to the service's
         * onEventMainThread.
         */
        @Override
        public void onConnected(Bundle bundle) {
            EAPWatchFaceService.this.onGoogleApiClientConnected(mGoogleApiClient);

            mStoreContainer.reloadAll(null);

            SmartWatchWearApplication.getEventBus().post(new TemperatureFormatChangedEvent(SmartWatchWearApplication.getInstance().getPreferences().getTemperatureFormat()));
        }

        /**
         * Suspension and failure are ignored; the client reconnects only on the next visibility
         * change.
         */
        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        // WatchFace interface methods
        @Override
        public PointF getWatchFaceCenter() {
            // The same PointF is returned each time and updated in place by onDraw.
            return mWatchCenter;
        }

        @Override
        public float getWatchFaceWidth() {
            return mWidth;
        }

        @Override
        public float getWatchFaceHeight() {
            return mHeight;
        }

        @Override
        public void invalidateWatchFace() {
            invalidate();
        }

        @Override
        public void postInvalidateWatchFace() {
            postInvalidate();
        }

        @Override
        public Context getContext() {
            return EAPWatchFaceService.this;
        }

        @Override
        public WatchState getWatchState() {
            return mWatchState;
        }

        @Override
        public Calendar getCalendar() {
            return mCalendar;
        }

        @Override
        public long getCurrentTime() {
            // Returns the time set by the last onDraw or time zone change, not a live clock.
            return mCalendar.getTimeInMillis();
        }

        @Override
        public ScaledDrawable getScaledDrawable() {
            return mScaledDrawable;
        }

        @Override
        public void addLayer(WatchFaceLayer layer) {
            // Added layers are drawn on top of the complications; removeAllLayers passes this
            // Engine so the layers can release themselves.
            mRootLayer.addLayer(layer);
        }

        @Override
        public void removeAllLayers() {
            mRootLayer.removeAllLayers(this);
        }
    }
}
