// Stand-in for the co.smartwatchface watch-face library's BatteryStore: the watch's and the
// phone's battery levels, and whether the watch should send its own level.
// On a real watch the levels travel between phone and watch through the Data Layer; here it is a
// DataItemStore kept on this device only (see DataItemStore).
package co.smartwatchface.library.model.datastores;

import android.content.Context;

public class BatteryStore extends DataItemStore {

    public static final String PATH = "/battery";

    public static final String KEY_SEND_WATCH_BATTERY_UPDATES = "send_watch_battery_updates";
    public static final String KEY_WATCH_BATTERY_LEVEL = "watch_battery_level";
    public static final String KEY_PHONE_BATTERY_LEVEL = "phone_battery_level";

    public BatteryStore(Context context) {
        super(context, PATH);
    }

    /**
     * True unless set otherwise.
     */
    public boolean getSendWatchBatteryUpdates() {
        return getBoolean(KEY_SEND_WATCH_BATTERY_UPDATES, true);
    }

    public void setWatchBatteryLevel(float level) {
        putFloat(KEY_WATCH_BATTERY_LEVEL, level);
    }

    public float getPhoneBatteryLevel(float defaultLevel) {
        return getFloat(KEY_PHONE_BATTERY_LEVEL, defaultLevel);
    }

    public void setPhoneBatteryLevel(float level) {
        putFloat(KEY_PHONE_BATTERY_LEVEL, level);
    }
}
