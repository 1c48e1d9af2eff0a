package de.telvaro.smartwatch.mobile.app;

import android.app.Application;

import pl.tellezo.commons.model.SettingsStore;

/**
 * The phone app's Application. The phone app is the watch face's companion app, so it records
 * itself as installed in the settings that the watch reads.
 */
public class WatchApplication extends Application {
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
        mSettingsStore.setKeyIsCompanionappInstalled(true);
        mSettingsStore.commit(null);
    }

    public SettingsStore getSettingsStore() {
        return mSettingsStore;
    }
}
