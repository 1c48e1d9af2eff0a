package pl.tellezo.commons.model;

/**
 * What a tap on the face outside the complications does. Settings lists show the options in
 * declaration order.
 */
public enum InteractivityOptions {
    NOT_ACTIVATED("not_activated", "Not activated"),
    CHANGE_COLOR("change_color", "Tap to change color"),
    OPEN_APP("open_app", "Open app"),
    CHANGE_INFO_FIELD("change_info_field", "Tap to change info field");

    private final String mKey;
    private final String mLabel;

    InteractivityOptions(String key, String label) {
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
     * A null or unknown key gives NOT_ACTIVATED.
     */
    public static InteractivityOptions getByKey(String key) {
        for (InteractivityOptions option : values()) {
            if (option.mKey.equals(key)) {
                return option;
            }
        }
        return NOT_ACTIVATED;
    }
}
