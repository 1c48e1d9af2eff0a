// Stand-in for the co.smartwatchface watch-face library's SmartWatchWearApplication: the watch
// app's Application, which owns the library's data stores, their container, the watch-side
// preferences and the event bus (greenrobot EventBus).
package co.smartwatchface.library.model;

import android.app.Application;

import co.smartwatchface.library.model.datastores.BatteryStore;
import co.smartwatchface.library.model.datastores.DataItemStoreContainer;
import co.smartwatchface.library.model.datastores.DefaultSettingsStore;
import co.smartwatchface.library.model.datastores.WeatherStore;

import de.greenrobot.event.EventBus;

public class SmartWatchWearApplication extends Application {

    private static SmartWatchWearApplication sInstance;

    private DataItemStoreContainer mStoreContainer;
    private WearPreferences mPreferences;
    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;
    private DefaultSettingsStore mDefaultSettingsStore;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        mPreferences = new WearPreferences(this);
        mStoreContainer = new DataItemStoreContainer();

        mWeatherStore = new WeatherStore(this);
        mBatteryStore = new BatteryStore(this);
        mDefaultSettingsStore = new DefaultSettingsStore(this);
        mStoreContainer.addStore(mWeatherStore);
        mStoreContainer.addStore(mBatteryStore);
        mStoreContainer.addStore(mDefaultSettingsStore);
    }

    public static SmartWatchWearApplication getInstance() {
        return sInstance;
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public DataItemStoreContainer getStoreContainer() {
        return mStoreContainer;
    }

    public WearPreferences getPreferences() {
        return mPreferences;
    }

    public WeatherStore getWeatherStore() {
        return mWeatherStore;
    }

    public BatteryStore getBatteryStore() {
        return mBatteryStore;
    }

    public DefaultSettingsStore getDefaultSettingsStore() {
        return mDefaultSettingsStore;
    }
}
