/*
 * Tests the phone settings screen under Robolectric with the phone manifest. Each test starts
 * MainActivity, calls preference change listeners directly, then checks the stored values and the
 * rebuilt screen. The helpers share the steps: start sets up the activity and drains the main
 * looper, choose invokes a listener and requires it to accept the value, and summary reads a
 * preference's text through PhoneScreen. A commit followed by idling replaces the preferences on
 * screen, so the tests look preferences up again rather than holding old references.
 * waitPastSendTimeout lets real time pass for sends to the watch, which finish off the main
 * looper.
 */
package de.telvaro.smartwatch.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import co.smartwatchface.library.mobile.weather.WeatherCheckingService;
import co.smartwatchface.library.model.TemperatureFormat;

import de.telvaro.smartwatch.app.ui.AviatorWatchService;
import de.telvaro.smartwatch.mobile.app.ui.MainActivity;
import de.telvaro.smartwatch.mobile.app.ui.fragments.WeatherCityPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

/**
 * The phone settings screen, driven through its preferences' change listeners as the framework
 * calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "mobile/AndroidManifest.xml")
public class SettingsFragmentTest {

    /**
     * Runs everything posted to the main looper, such as the screen rebuild that follows a commit.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsStore store() {
        return WatchApplication.getInstance().getSettingsStore();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idles so that work posted during startup has run before a test reads the screen.
        idle();
        return activity;
    }

    private static String summary(MainActivity activity, String title) {
        CharSequence summary = PhoneScreen.find(activity, title).getSummary();
        return summary == null ? null : summary.toString();
    }

    /** Makes the user's choice: calls the listener as the framework does. */
    private static void choose(MainActivity activity, String title, Object value) {
        Preference pref = PhoneScreen.find(activity, title);
        // The listener must return true, which accepts the value the way the framework's call
        // would.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
    }

    /** Waits (real time) past the send's 3 s timeout, running the main looper meanwhile. */
    private static void waitPastSendTimeout() throws InterruptedException {
        // Real time is needed because the send's timeout does not run on the main looper; 4 s is
        // the 3 s timeout plus 1 s, with idling every 100 ms so posted toasts are shown.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
    }

    // The screen shows its categories and the stored values; a change is committed and
    // the screen rebuilt from the store.
    @Test
    public void screenShowsStoreAndRebuildsOnChange() {
        // Expected to be shown below as "Green" and "10 sec" (10000 ms).
        store().setColor("#189564");
        store().setInteractivityDuration(10000);
        store().commit(null);
        MainActivity activity = start();

        PreferenceScreen screen = PhoneScreen.of(activity);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            categories.add(screen.getPreference(i).getTitle().toString());
        }
        // The categories in screen order; the rest of the screen sits inside these groups.
        assertEquals(List.of("COLOR CUSTOMIZATION", "Complications", "WEATHER OPTIONS",
                "Other Design Elements", "Screen Options"), categories);
        assertEquals("Green", summary(activity, "Choose color"));
        assertEquals("10 sec", summary(activity, "Length of interactive mode"));
        assertEquals("Thin", summary(activity, "Thickness of hands"));
        assertEquals("SkyMaster", summary(activity, "Logo text"));
        assertEquals("Not activated", summary(activity, "Interactivity options"));
        assertEquals("level: 6", summary(activity, "Brightness level of ambient mode"));

        Preference before = PhoneScreen.find(activity, "Logo text");
        choose(activity, "Logo text", "Hawk");
        // The choice reaches the store at once, before any idling.
        assertEquals("Hawk", new SettingsStore(activity).getLogoName());
        idle();
        // After idling, the screen has been rebuilt, so a new Logo text preference stands where
        // the old one was.
        Preference after = PhoneScreen.find(activity, "Logo text");
        assertNotSame(before, after);
        assertEquals("Hawk", after.getSummary().toString());
        // Values that were not changed survive the rebuild.
        assertEquals("Green", summary(activity, "Choose color"));
    }

    // The temperature unit, update interval and weather location are kept and shown
    // after a rebuild; the unit's send fails with a toast when no watch is reachable.
    @Test
    public void weatherOptionsAreKeptAndUnitSendFailureIsShown() throws Exception {
        // The unit is set to Fahrenheit here and again in finally, so this test starts and ends in
        // the same state.
        WeatherCheckingService.setTemperatureFormat(
                WatchApplication.getInstance(), TemperatureFormat.FAHRENHEIT);
        try {
            MainActivity activity = start();
            assertEquals("Fahrenheit", summary(activity, "Temperature unit"));
            assertEquals("2 hrs", summary(activity, "Weather update interval"));
            // No city has been entered yet, so the location shows no summary.
            assertNull(summary(activity, "Location for weather"));

            choose(activity, "Temperature unit", TemperatureFormat.CELSIUS.getKey());
            assertEquals(TemperatureFormat.CELSIUS, WeatherCheckingService.getTemperatureFormat());
            // The interval is passed as a millisecond string: 2700000 ms is 45 minutes, shown
            // after the rebuild as "45 min".
            choose(activity, "Weather update interval", "2700000");
            assertEquals(2700000L, WeatherCheckingService.getUpdateInterval(activity));
            EditTextPreference city = PhoneScreen.find(activity, "Location for weather");
            // setText writes the city to the default shared preferences itself, without going
            // through a change listener.
            city.setText("Berlin");
            assertEquals("Berlin", PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString(WeatherCityPreference.KEY_WEATHER_CITY, null));

            // A commit with no changes still rebuilds the screen, so the three summaries below
            // come from storage.
            store().commit(null);
            idle();
            assertNotSame(city, PhoneScreen.find(activity, "Location for weather"));
            assertEquals("Celsius", summary(activity, "Temperature unit"));
            assertEquals("45 min", summary(activity, "Weather update interval"));
            assertEquals("Berlin", summary(activity, "Location for weather"));

            // With no watch reachable, the unit's send to the watch times out and shows the toast.
            waitPastSendTimeout();
            assertEquals("No watch connected.", ShadowToast.getTextOfLatestToast());
        } finally {
            WeatherCheckingService.setTemperatureFormat(
                    WatchApplication.getInstance(), TemperatureFormat.FAHRENHEIT);
        }
    }

    // "Open app" asks the watch to open its app list, tells the user, stores the option
    // and survives the failed send.
    @Test
    public void openAppOptionSendsAndIsStored() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected rather than ending the run, so a crash
        // in the background send fails the empty-list check below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity activity = start();
            choose(activity, "Interactivity options", InteractivityOptions.OPEN_APP.getKey());
            assertEquals("Select favorite app on watch", ShadowToast.getTextOfLatestToast());
            assertEquals(InteractivityOptions.OPEN_APP,
                    new SettingsStore(activity).getInteractivityOption());
            idle();
            assertEquals("Open app", summary(activity, "Interactivity options"));

            waitPastSendTimeout();
            assertEquals(List.of(), crashes);
            // The failed send leaves the earlier toast as the latest one.
            assertEquals("Select favorite app on watch", ShadowToast.getTextOfLatestToast());
        } finally {
            // The previous handler is restored even if an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    // The phone's "Medium" hand choice is the value the watch face compares with.
    @Test
    public void mediumHandChoiceMatchesWatchValue() {
        MainActivity activity = start();
        choose(activity, "Thickness of hands", "Medium");
        idle();
        // HAND_TYPE_THIN is only the default passed in, so the result must be the watch's medium
        // constant and not that default.
        assertEquals(AviatorWatchService.HAND_TYPE_MEDIUM,
                new SettingsStore(activity).getHandType(AviatorWatchService.HAND_TYPE_THIN));
        assertEquals("Medium", summary(activity, "Thickness of hands"));
    }

    // Starting the phone app records the companion app as installed.
    @Test
    public void startRecordsCompanionAppInstalled() {
        MainActivity activity = start();
        assertTrue(store().isCompanionappInstalled());
        // Checked through the application's store and through a new SettingsStore as well.
        assertTrue(new SettingsStore(activity).isCompanionappInstalled());
    }
}
