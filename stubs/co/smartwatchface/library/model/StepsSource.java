// Stand-in for the co.smartwatchface watch-face library's StepsSource: where the watch face takes
// its step count from.
package co.smartwatchface.library.model;

public enum StepsSource {
    DEVICE("device", "Device"),
    GOOGLE_FIT("google_fit", "Google Fit");

    private final String mKey;
    private final String mLabel;

    StepsSource(String key, String label) {
        mKey = key;
        mLabel = label;
    }

    public String getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Unknown or null keys give DEVICE.
     */
    public static StepsSource getByKey(String key) {
        for (StepsSource source : values()) {
            if (source.mKey.equals(key)) {
                return source;
            }
        }
        return DEVICE;
    }
}
