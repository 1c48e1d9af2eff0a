// Stand-in for the co.smartwatchface watch-face library's TemperatureFormat: the temperature units
// the watch face can show, with the key they are stored and sent under.
package co.smartwatchface.library.model;

public enum TemperatureFormat {
    FAHRENHEIT("f"),
    CELSIUS("c");

    private final String mKey;

    TemperatureFormat(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Unknown or null keys give FAHRENHEIT.
     */
    public static TemperatureFormat getByKey(String key) {
        for (TemperatureFormat format : values()) {
            if (format.mKey.equals(key)) {
                return format;
            }
        }
        return FAHRENHEIT;
    }

    public double convertFromKelvin(double kelvin) {
        if (this == CELSIUS) {
            return kelvin - 273.15;
        }
        return (kelvin - 273.15) * 9 / 5 + 32;
    }
}
