// Stand-in for the co.smartwatchface watch-face library's application preferences: the watch-side
// values kept on the device outside the data stores (here only the temperature unit), read from
// SharedPreferences.
package co.smartwatchface.library.model;

import android.content.Context;
import android.content.SharedPreferences;

public class WearPreferences {

    public static final String PREFERENCES_NAME = "smartwatch_wear_preferences";
    /** Holds TemperatureFormat.getKey() of the chosen unit. */
    public static final String KEY_TEMPERATURE_FORMAT = "temperature_format";

    private final SharedPreferences mPreferences;

    public WearPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * FAHRENHEIT until a unit is stored.
     */
    public TemperatureFormat getTemperatureFormat() {
        return TemperatureFormat.getByKey(mPreferences.getString(KEY_TEMPERATURE_FORMAT, null));
    }
}
