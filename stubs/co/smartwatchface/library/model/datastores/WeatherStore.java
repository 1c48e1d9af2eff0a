// Stand-in for the co.smartwatchface watch-face library's WeatherStore: the latest weather reading
// (temperature in kelvin, condition icon) and when the weather position was last received.
// On a real watch the phone app writes it through the Data Layer; here it is a DataItemStore kept
// on this device only (see DataItemStore).
package co.smartwatchface.library.model.datastores;

import android.content.Context;

import co.smartwatchface.library.model.WeatherIcon;

public class WeatherStore extends DataItemStore {

    public static final String PATH = "/weather";

    /** Kelvin, stored as a decimal string. */
    public static final String KEY_TEMPERATURE = "temperature";
    /** WeatherIcon.name() of the condition. */
    public static final String KEY_WEATHER_ICON = "weather_icon";
    /** Time in ms (long). */
    public static final String KEY_WEATHER_POSITION_RECEIVED_DATE = "weather_position_received_date";

    public WeatherStore(Context context) {
        super(context, PATH);
    }

    /**
     * Kelvin, or -1 when there is no reading.
     */
    public double getTemperature() {
        String temperature = getString(KEY_TEMPERATURE);
        return temperature == null ? -1 : Double.parseDouble(temperature);
    }

    public void setTemperature(double kelvin) {
        putString(KEY_TEMPERATURE, Double.toString(kelvin));
    }

    /**
     * defaultIcon when no icon (or an unknown one) is stored.
     */
    public WeatherIcon getWeatherIcon(WeatherIcon defaultIcon) {
        String name = getString(KEY_WEATHER_ICON);
        if (name != null) {
            for (WeatherIcon icon : WeatherIcon.values()) {
                if (icon.name().equals(name)) {
                    return icon;
                }
            }
        }
        return defaultIcon;
    }

    public void setWeatherIcon(WeatherIcon icon) {
        putString(KEY_WEATHER_ICON, icon == null ? null : icon.name());
    }

    /**
     * Ms, or 0 when the position was never received.
     */
    public long getWeatherPositionReceivedDate() {
        return getLong(KEY_WEATHER_POSITION_RECEIVED_DATE, 0);
    }
}
