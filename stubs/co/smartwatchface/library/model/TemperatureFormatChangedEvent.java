// Stand-in for the co.smartwatchface watch-face library's TemperatureFormatChangedEvent: the
// event posted on the application's EventBus when the temperature unit changes.
package co.smartwatchface.library.model;

public class TemperatureFormatChangedEvent {

    private final TemperatureFormat mTemperatureFormat;

    public TemperatureFormatChangedEvent(TemperatureFormat temperatureFormat) {
        mTemperatureFormat = temperatureFormat;
    }

    public TemperatureFormat getTemperatureFormat() {
        return mTemperatureFormat;
    }
}
