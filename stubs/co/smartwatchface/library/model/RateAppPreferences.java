// Stand-in for the co.smartwatchface watch-face library's RateAppPreferences: how long the face
// has been worn and whether the "rate this app" prompt is still wanted, kept in SharedPreferences.
package co.smartwatchface.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class RateAppPreferences {

    public static final String PREFERENCES_NAME = "rate_app_preferences";
    public static final String KEY_STOP_SHOWING_NOTIFICATION = "stop_showing_notification";
    public static final String KEY_TIME_WORN = "time_worn";

    /** Time worn after which the prompt is shown. */
    private static final long NOTIFICATION_SHOW_INTERVAL = TimeUnit.DAYS.toMillis(3);

    private static RateAppPreferences sInstance;

    private final SharedPreferences mPreferences;

    private RateAppPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized RateAppPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RateAppPreferences(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean isStopShowingNotification() {
        return mPreferences.getBoolean(KEY_STOP_SHOWING_NOTIFICATION, false);
    }

    public void setStopShowingNotification(boolean stop) {
        mPreferences.edit().putBoolean(KEY_STOP_SHOWING_NOTIFICATION, stop).apply();
    }

    public long getTimeWorn() {
        return mPreferences.getLong(KEY_TIME_WORN, 0);
    }

    public void setTimeWorn(long timeWorn) {
        mPreferences.edit().putLong(KEY_TIME_WORN, timeWorn).apply();
    }

    public long getNotificationShowInterval() {
        return NOTIFICATION_SHOW_INTERVAL;
    }
}
