package de.telvaro.smartwatch.app;

import android.util.DisplayMetrics;

import co.smartwatchface.library.model.SmartWatchWearApplication;

import pl.tellezo.commons.model.SettingsStore;

/**
 * The watch app's Application. It adds the face's settings store to the library's stores, and the
 * face's size: the art is drawn for a 320 px face, so the scale is watch size / 320.
 */
public class WatchApplication extends SmartWatchWearApplication {
    private static final float BASE_WATCH_SIZE = 320f;
    private static WatchApplication sInstance;

    private SettingsStore mSettingsStore;

    public static WatchApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mSettingsStore = new SettingsStore(this);
        getStoreContainer().addStore(mSettingsStore);
    }

    public SettingsStore getSettingsStore() {
        return mSettingsStore;
    }

    /**
     * The face is a square of the screen's larger side.
     */
    public int getWatchSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public float getScale() {
        return getWatchSize() / BASE_WATCH_SIZE;
    }
}
