/*
 * Lists the complication kinds a slot can show, each with a storage key and a display name, which
 * getByKey maps back by linear scan.
 */
package pl.tellezo.commons.model;

public enum ChronoType {
    DATE("a", "Date"),
    WEATHER("b", "Weather"),
    BATTERY("c", "Battery"),
    SECOND_TIME("d", "Second time"),
    DUAL_BATTERY("e", "Dual battery"),
    /**
     * An empty stored string matches this key, so it reads back as NONE rather than the caller's
     * default.
     */
    NONE("", "Empty");

    private final String mKey;
    private final String mName;


    ChronoType(String key, String name) {
        mKey = key;
        mName = name;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the given default type when the key is null or matches no constant.
     */
    public static ChronoType getByKey(String key, ChronoType defaultType) {
        for (ChronoType type : ChronoType.values()) {
            if (type.mKey.equals(key)) {
                return type;
            }
        }
        return defaultType;
    }


}
