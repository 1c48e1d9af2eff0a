/*
 * Drives the watch's settings screens under Robolectric on a round 320dp watch configuration with
 * native graphics, checking what each screen stores and how it finishes. Each test starts a screen
 * with Robolectric.setupActivity or with the menu helpers imported from ConfigActivityTest. It
 * then acts on the screen's views and reads the result from the application's SettingsStore, from
 * the activity's shadow, or from pixels of the drawn face. Only the name test creates the FaceHost
 * kept in mFace, so that the face can be drawn before and after a rename; tearDown destroys it.
 */
package de.telvaro.smartwatch.app.ui;

import static de.telvaro.smartwatch.app.ui.ConfigActivityTest.click;
import static de.telvaro.smartwatch.app.ui.ConfigActivityTest.idle;
import static de.telvaro.smartwatch.app.ui.ConfigActivityTest.start;
import static de.telvaro.smartwatch.app.ui.ConfigActivityTest.subtitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import de.telvaro.smartwatch.app.FaceHost;
import de.telvaro.smartwatch.app.WatchApplication;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import pl.tellezo.commons.model.SettingsStore;

import watch.face.free.aviator.R;

/** The screens the watch's settings menu opens: name, second time, weather, complications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    /**
     * The application's store, read after each screen acts to see what the screen saved.
     */
    private final SettingsStore mStore = WatchApplication.getInstance().getSettingsStore();
    private FaceHost mFace;

    @After
    public void tearDown() {
        // Only the name test creates a face, so the other tests reach here with mFace still null.
        if (mFace != null) {
            mFace.destroy();
        }
    }

    // The typed name becomes the face's logo text and the menu's subtitle; an empty field
    // keeps the old name.
    @Test
    public void typedNameBecomesTheLogoText() {
        mFace = new FaceHost(320, true).showAndConnect();
        // Copied so that the later comparison uses the pixels as they were before the rename, even
        // if draw hands back the same bitmap object again.
        Bitmap before = mFace.draw().copy(Bitmap.Config.ARGB_8888, false);
        ConfigActivity menu = start();
        click(menu, "Other Design Elements", "Change Name");
        // The menu opens the name screen for a result; the captured intent is used further down to
        // hand that result back to the menu.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);

        // The name screen is started on its own rather than from the captured intent, so the menu
        // gets its result only when it is delivered by hand below.
        NameConfigActivity screen = rename("KESTREL AVIATION WORKS");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("KESTREL AVIATION WORKS", mStore.getLogoName());
        // More than 100 newly light pixels outside the default name's span show that the longer
        // name is drawn across the logo line.
        assertTrue(newLightPixelsBesideTheDefaultName(before, mFace.draw()) > 100);
        // Delivering RESULT_OK and then idling lets the menu refresh its subtitle from the store.
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("KESTREL AVIATION WORKS", subtitle(menu, "Change Name"));

        // An empty entry: the field's hint shows the current name, and the stored name stays as it
        // was.
        screen = rename("");
        assertEquals("KESTREL AVIATION WORKS",
                String.valueOf(((EditText) screen.findViewById(R.id.editText)).getHint()));
        assertEquals("KESTREL AVIATION WORKS", mStore.getLogoName());
    }

    // The picker starts at the current second time, and the picked time is stored as an
    // offset from now.
    @Test
    public void pickedSecondTimeIsStoredAsOffset() {
        // A 3-hour offset is stored first, so the picker's starting time can be checked against
        // now plus 3 hours.
        long offset = TimeUnit.HOURS.toMillis(3);
        mStore.setSecondTimeOffset(offset);
        mStore.commit(null);
        // Timestamps taken on both sides of the setup allow for the minute turning over while the
        // activity starts.
        long before = System.currentTimeMillis();
        SecondTimeConfigActivity screen = Robolectric.setupActivity(SecondTimeConfigActivity.class);
        long after = System.currentTimeMillis();
        TimePicker picker = screen.findViewById(R.id.timePicker);
        int shown = picker.getHour() * 60 + picker.getMinute();
        // For example, before = 10:59:59.9 plus 3 h gives 13:59, and after = 11:00:00.1 gives
        // 14:00; either one passes.
        assertTrue(shown == minuteOfDay(before + offset) || shown == minuteOfDay(after + offset));

        picker.setHour(7);
        picker.setMinute(45);
        screen.findViewById(R.id.done_button).performClick();
        long stored = mStore.getSecondTimeOffset();
        // Picking 07:45 must give an offset that, added to now, lands on minute 7*60+45 = 465 of
        // the day.
        assertEquals(7 * 60 + 45, minuteOfDay(System.currentTimeMillis() + stored));
        // The stored offset stays under one day in size, whether it is positive or negative.
        assertTrue(Math.abs(stored) < TimeUnit.DAYS.toMillis(1));
        assertTrue(screen.isFinishing());
    }

    // The weather screen shows its message and closes itself after 4 s, or at once on done.
    @Test
    public void weatherScreenClosesAfterFourSecondsOrOnDone() {
        WeatherConfigurationActivity screen = Robolectric.setupActivity(WeatherConfigurationActivity.class);
        assertEquals("To configure this complication \n please open companion app",
                String.valueOf(((TextView) screen.findViewById(R.id.textView3)).getText()));
        // 3.5 s of main looper time is still short of the 4 s delay, so the screen is open; one
        // more second passes the delay.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A fresh screen closed with done finishes at once, with the same OK result.
        screen = Robolectric.setupActivity(WeatherConfigurationActivity.class);
        screen.findViewById(R.id.done_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Lets the delayed close, still pending for the already finished screen, run within this
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    }

    // The complication settings screen opens with its layout under the manifest's theme.
    @Test
    public void complicationConfigScreenOpens() {
        ComplicationConfigActivity screen = Robolectric.setupActivity(ComplicationConfigActivity.class);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The content frame holds exactly one child, a plain FrameLayout, which shows that the
        // layout was inflated.
        assertEquals(1, content.getChildCount());
        assertEquals(android.widget.FrameLayout.class, content.getChildAt(0).getClass());
    }

    /** Opens the name screen, types the text and presses done. */
    private static NameConfigActivity rename(String text) {
        NameConfigActivity screen = Robolectric.setupActivity(NameConfigActivity.class);
        ((EditText) screen.findViewById(R.id.editText)).setText(text);
        screen.findViewById(R.id.done_button).performClick();
        // Runs work posted by done before the caller reads the store or the result.
        idle();
        return screen;
    }

    /**
     * Minute of the day in the default time zone, from 0 to 1439; for example, 07:45 gives 465.
     */
    private static int minuteOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Light (text coloured) pixels that appeared on the logo text's line, left and right of where
     * the default name "SkyMaster" is drawn.
     */
    private static int newLightPixelsBesideTheDefaultName(Bitmap before, Bitmap after) {
        int count = 0;
        // Rows 86 to 101 and columns 30 to 290, skipping columns 120 to 200 where the default name
        // sits, so only the sides of the logo line count.
        for (int y = 86; y <= 101; y++) {
            for (int x = 30; x <= 290; x++) {
                // A pixel counts only if it turned light, so text that was already light before
                // the rename is ignored.
                if ((x < 120 || x > 200) && light(after.getPixel(x, y)) && !light(before.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean light(int pixel) {
        // Light means all three channels are above 150: white counts, while a mid grey of 128 per
        // channel does not.
        return Color.red(pixel) > 150 && Color.green(pixel) > 150 && Color.blue(pixel) > 150;
    }
}
