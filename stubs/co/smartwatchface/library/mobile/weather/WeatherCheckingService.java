// Stand-in for the co.smartwatchface watch-face library's WeatherCheckingService (phone side):
// keeps the temperature unit and the weather update interval in SharedPreferences and sends the
// unit to the watch through WearableUtils. The real service also fetches the weather from a
// server and sends it to the watch; no caller here uses that, so it is left out.
package co.smartwatchface.library.mobile.weather;

import android.content.Context;
import android.content.SharedPreferences;

import co.smartwatchface.library.model.TemperatureFormat;
import co.smartwatchface.library.utils.WearableUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public final class WeatherCheckingService {

    public static final String PREFERENCES_NAME = "weather_checking_service";
    /** Holds TemperatureFormat.getKey() of the chosen unit. */
    public static final String KEY_TEMPERATURE_FORMAT = "temperature_format";
    /** Update interval in ms (long). */
    public static final String KEY_UPDATE_INTERVAL = "update_interval";
    /** Message path the temperature unit is sent to the watch under. */
    public static final String PATH_TEMPERATURE_FORMAT = "/temperature_format";

    private static final long DEFAULT_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(2);

    /** Loaded from the preferences by the first Context-taking call. */
    private static TemperatureFormat sTemperatureFormat = TemperatureFormat.FAHRENHEIT;
    private static boolean sIsLoaded = false;

    private WeatherCheckingService() {
    }

    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (!sIsLoaded) {
            sTemperatureFormat = TemperatureFormat.getByKey(
                    preferences.getString(KEY_TEMPERATURE_FORMAT, null));
            sIsLoaded = true;
        }
        return preferences;
    }

    /**
     * FAHRENHEIT until a Context-taking method has loaded the stored unit or one is set.
     */
    public static TemperatureFormat getTemperatureFormat() {
        return sTemperatureFormat;
    }

    /**
     * Stores the unit and returns the (not yet subscribed) send of it to the watch.
     */
    public static Observable<WearableUtils.MessageStatus> setTemperatureFormat(
            Context context, TemperatureFormat format) {
        getPreferences(context).edit().putString(KEY_TEMPERATURE_FORMAT, format.getKey()).apply();
        sTemperatureFormat = format;
        return WearableUtils.sendBroadcast(context, PATH_TEMPERATURE_FORMAT,
                format.getKey().getBytes());
    }

    public static long getUpdateInterval(Context context) {
        return getPreferences(context).getLong(KEY_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    public static void setUpdateInterval(Context context, long interval) {
        getPreferences(context).edit().putLong(KEY_UPDATE_INTERVAL, interval).apply();
    }
}
