// Stand-in for the co.smartwatchface watch-face library's WeatherIcon: the weather conditions a
// reading in the WeatherStore can carry.
package co.smartwatchface.library.model;

public enum WeatherIcon {
    CLEAR_SKY,
    FEW_CLOUDS,
    SCATTERED_CLOUDS,
    BROKEN_CLOUDS,
    SHOWER_RAIN,
    RAIN,
    THUNDERSTORM,
    SNOW,
    MIST
}
