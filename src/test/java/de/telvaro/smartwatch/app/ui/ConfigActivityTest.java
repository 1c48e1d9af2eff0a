/*
 * Tests the watch settings menu by clicking list rows by their titles, then checking both the
 * SettingsStore shared with the app and the subtitles the menu shows. Some tests also run a
 * FaceHost face and sample its frame to see what a choice changed. The helpers scroll each row
 * into view before reading it, and they run the main looper after each click so the menu has
 * rebuilt its list. A test that builds a face keeps it in mFace, and tearDown destroys it.
 */
package de.telvaro.smartwatch.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.view.WearableListView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.smartwatchface.library.ui.activities.ChooseAppActivity;

import de.telvaro.smartwatch.app.FaceHost;
import de.telvaro.smartwatch.app.WatchApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

import watch.face.free.aviator.R;

/** The watch's settings menu (ConfigActivity), driven through its list rows as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigActivityTest {
    /**
     * Ids of a row's title and subtitle text views; the subtitle shows the row's current choice.
     */
    private static final int TITLE = com.example.android.wearable.watchface.support.R.id.action_text;
    private static final int SUBTITLE = com.example.android.wearable.watchface.support.R.id.sub_action_text;
    // Placeholder colours (drawable-nodpi): complication background, date dial, battery dial, logo.
    private static final int COMPLICATION_BG = Color.rgb(38, 48, 58);
    private static final int DATE_BG = Color.rgb(30, 58, 110);
    private static final int BATTERY_BG = Color.rgb(31, 90, 42);
    private static final int LOGO = Color.rgb(58, 74, 92);

    /**
     * Taken from the running application, so it is the same store the menu writes to and the face
     * reads.
     */
    private final SettingsStore mStore = WatchApplication.getInstance().getSettingsStore();
    private FaceHost mFace;

    @After
    public void tearDown() {
        // Only tests that build a face set mFace; destroying it tears down that test's engine and
        // service.
        if (mFace != null) {
            mFace.destroy();
        }
    }

    // Groups open and close, and each kind of choice is stored and shown as a subtitle.
    @Test
    public void menuOpensGroupsStoresChoicesAndShowsThemAsSubtitles() {
        ConfigActivity a = start();
        assertEquals(Arrays.asList("Highlight color", "Complications", "Other Design Elements",
                "Screen Options"), titles(a));
        click(a, "Highlight color");
        assertEquals("Highlight color", header(a));
        // The colour group has 11 rows; picking one stores its hex value, returns to the top
        // level, and shows the colour's name as the group's subtitle.
        assertEquals(11, titles(a).size());
        click(a, "Green");
        assertEquals("#189564", mStore.getColor());
        assertEquals("Settings", header(a));
        assertEquals("Green", subtitle(a, "Highlight color"));

        // Clicks carry on in whichever list is shown: after Bold the menu stays in Other Design
        // Elements, so the next two rows are found there.
        click(a, "Other Design Elements", "Thickness of hands", "Bold");
        assertEquals("Bold", mStore.getHandType("Thin"));
        assertEquals("Other Design Elements", header(a));
        assertEquals("Bold", subtitle(a, "Thickness of hands"));
        // Toggle rows flip the stored flag: from the defaults Off and On seen in
        // menuShowsStoredSettings, one click each gives On and Off.
        click(a, "Disable Logo", "Discrete Seconds");
        assertTrue(mStore.isLogoDisabled());
        assertFalse(mStore.isDiscreteSeconds());
        assertEquals("On", subtitle(a, "Disable Logo"));
        assertEquals("Off", subtitle(a, "Discrete Seconds"));

        // Back from a group returns to the top level with that group's row in the middle; Other
        // Design Elements is row 2.
        a.onBackPressed();
        idle();
        assertEquals("Settings", header(a));
        assertEquals(2, centralRow(a));
        // Each value row opens a sub-list and returns to Screen Options after a pick, so the
        // clicks come in pairs; the duration is stored in milliseconds, so 10 sec is 10000.
        click(a, "Screen Options", "Active Brightness", "3", "Dimmed Brightness", "2",
                "Length of Interactive Mode", "10 sec", "Disable Minimal Ambient Mode");
        assertEquals("3", mStore.getActiveBrightness());
        assertEquals("2", mStore.getAmbientBrightness());
        assertEquals(10000L, mStore.getInteractivityDuration());
        assertFalse(mStore.isAmbientModeDisabled());
        assertEquals("3", subtitle(a, "Active Brightness"));
        assertEquals("2", subtitle(a, "Dimmed Brightness"));
        assertEquals("10 sec", subtitle(a, "Length of Interactive Mode"));
        assertEquals("Off", subtitle(a, "Disable Minimal Ambient Mode"));

        // From inside Screen Options, the first back only closes the group; the second finishes
        // the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // The menu opens showing what is stored, and shows no label for values it
    // does not list.
    @Test
    public void menuShowsStoredSettings() {
        // The values are committed before the activity starts, so the menu reads them when it is
        // created.
        mStore.setColor("#8d5185");
        mStore.setHandType("Medium");
        mStore.setInteractivityOption(InteractivityOptions.OPEN_APP);
        mStore.setInteractivityDuration(15000L);
        // Disable Logo and Discrete Seconds are left unset, so the Off and On shown for them below
        // are the defaults.
        mStore.setLogoName("Kestrel");
        mStore.setLeftChrono(ChronoType.BATTERY);
        mStore.commit(null);
        ConfigActivity a = start();
        assertEquals("Purple", subtitle(a, "Highlight color"));
        click(a, "Other Design Elements");
        assertEquals("Medium", subtitle(a, "Thickness of hands"));
        assertEquals("Kestrel", subtitle(a, "Change Name"));
        assertEquals("Off", subtitle(a, "Disable Logo"));
        assertEquals("On", subtitle(a, "Discrete Seconds"));
        a.onBackPressed();
        click(a, "Screen Options");
        assertEquals("Open app", subtitle(a, "Interactivity option"));
        assertEquals("15 sec", subtitle(a, "Length of Interactive Mode"));
        a.onBackPressed();
        click(a, "Complications", "Left");
        assertEquals("Battery", subtitle(a, "Skymaster Complications"));
        // finish ends only this instance; the store keeps its values for the next start.
        a.finish();

        // A colour and a duration the lists do not offer give empty subtitles, not the raw stored
        // value.
        mStore.setColor("#123456");
        mStore.setInteractivityDuration(7000L);
        mStore.commit(null);
        a = start();
        assertEquals("", subtitle(a, "Highlight color"));
        click(a, "Screen Options");
        assertEquals("", subtitle(a, "Length of Interactive Mode"));
    }

    // A dial chosen for a slot is stored, and the face hides that slot's complication.
    @Test
    public void dialChosenForSlotIsStoredAndHidesTheSlotsComplication() {
        mFace = new FaceHost(320, true).showAndConnect();
        Application app = RuntimeEnvironment.getApplication();
        // The tap action starts an activity, so a tap on the slot shows up as a started intent.
        PendingIntent tapAction = PendingIntent.getActivity(app, 0,
                new Intent(app, ComplicationConfigActivity.class), PendingIntent.FLAG_IMMUTABLE);
        mFace.complication(0, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("42")).setTapAction(tapAction).build());
        mFace.draw();
        // Tap type 2 is a full tap; (87, 160) lies left of centre at mid height on the 320 px
        // face, inside the left slot, so it fires the complication's tap action.
        mFace.tap(2, 87, 160);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        ConfigActivity a = start();
        click(a, "Complications", "Left", "Skymaster Complications", "Battery");
        // Picking a dial stores it for that slot and returns to the slot's own list, not the top
        // level.
        assertEquals(ChronoType.BATTERY, mStore.getLeftChrono());
        assertEquals("Left", header(a));
        assertEquals("Battery", subtitle(a, "Skymaster Complications"));

        // More than half the sampled points now have the battery dial's colour, so the dial covers
        // the complication, and the same tap starts nothing.
        assertTrue(share(mFace.draw(), BATTERY_BG) > 0.5);
        mFace.tap(2, 87, 160);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // The dials listed follow the companion app, and Second time / Weather open their
    // screens.
    @Test
    public void dialListFollowsCompanionAppAndOpensSetupScreens() {
        ConfigActivity a = start();
        click(a, "Complications", "Right", "Skymaster Complications");
        // Without the companion app the list has no Weather and no Dual battery; both appear
        // further down once the flag is committed.
        assertEquals(Arrays.asList("Date", "Battery", "Second time", "Empty"), titles(a));
        // Second time is stored at once and also opens its setup screen.
        click(a, "Second time");
        assertEquals(ChronoType.SECOND_TIME, mStore.getRightChrono());
        assertEquals(SecondTimeConfigActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.finish();

        // Set directly here, as the phone app's Application sets it when it starts.
        mStore.setKeyIsCompanionappInstalled(true);
        mStore.commit(null);
        a = start();
        click(a, "Complications", "Bottom", "Skymaster Complications");
        assertEquals(Arrays.asList("Date", "Weather", "Battery", "Second time", "Dual battery",
                "Empty"), titles(a));
        click(a, "Weather");
        assertEquals(ChronoType.WEATHER, mStore.getBottomChrono());
        assertEquals(WeatherConfigurationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // A provider chosen for a slot is shown, clears the slot's dial and shows the
    // complication on the face; for the top slot the full logo goes off, and "Empty" brings it back.
    @Test
    public void providerChosenForSlotReplacesItsDial() {
        // With slot 0's complication hidden, the left slot shows its dial, which the next
        // assertion finds to be the date dial.
        mStore.setHiddenComplicationIds(Collections.singleton(0));
        mStore.commit(null);
        mFace = new FaceHost(320, true).showAndConnect();
        mFace.complication(0, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("42")).build());
        assertTrue(share(mFace.draw(), DATE_BG) > 0.5);

        ConfigActivity a = start();
        click(a, "Complications", "Left", "3rd Party Complications");
        // The chooser must have been opened for complication id 0, the left slot; the provider
        // name it returns becomes the subtitle.
        chooseProvider(a, 0, "Steps");
        assertEquals("Steps", subtitle(a, "3rd Party Complications"));
        // The dial is cleared to NONE, so the complication's background now fills the slot.
        assertEquals(ChronoType.NONE, mStore.getLeftChrono());
        assertTrue(share(mFace.draw(), COMPLICATION_BG) > 0.5);

        // A dial is given to the top slot first, so the test can see the provider clear it.
        mStore.setTopChrono(ChronoType.DATE);
        mStore.commit(null);
        a.onBackPressed();
        click(a, "Top", "3rd Party Complications");
        // The top slot is complication id 3; choosing a provider there also turns the full logo
        // off.
        chooseProvider(a, 3, "Agenda");
        assertEquals(ChronoType.NONE, mStore.getTopChrono());
        assertFalse(mStore.getShowFullLogo());

        // "Empty" for the top slot brings the full logo back at once.
        click(a, "Skymaster Complications", "Empty");
        // Five points along y = 75, x from 120 to 200 in steps of 20; at least two must be exactly
        // the logo colour.
        Bitmap frame = mFace.draw();
        int logo = 0;
        for (int x = 120; x <= 200; x += 20) {
            logo += frame.getPixel(x, 75) == LOGO ? 1 : 0;
        }
        assertTrue(logo >= 2);
    }

    // The "open app" option opens the app chooser, and the app picked there is stored.
    @Test
    public void openAppOptionLetsUserPickTheApp() {
        ConfigActivity a = start();
        // Choosing Open app stores the option and starts the app chooser at once.
        click(a, "Screen Options", "Interactivity option", "Open app");
        assertEquals(InteractivityOptions.OPEN_APP, mStore.getInteractivityOption());
        assertEquals("Open app", subtitle(a, "Interactivity option"));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseAppActivity.class.getName(), started.getComponent().getClassName());

        // The watch's manifest has no launcher activity; a notes app is installed to pick.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The query is empty before Notes is added, so afterwards Notes is the only launcher entry
        // the package manager returns.
        assertTrue(a.getPackageManager().queryIntentActivities(launcher, 0).isEmpty());
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(launcher, notes);

        // The chooser is built from the very intent ConfigActivity started, so any extras that
        // intent carried reach it.
        ChooseAppActivity chooser = Robolectric.buildActivity(ChooseAppActivity.class, started)
                .setup().get();
        // The chooser's list is taken as the first child of its content view.
        ListView apps = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content))
                .getChildAt(0);
        int row = -1;
        for (int i = 0; i < apps.getCount(); i++) {
            if ("Notes".equals(String.valueOf(apps.getItemAtPosition(i)))) {
                row = i;
            }
        }
        apps.performItemClick(null, row, row);
        idle();
        // The picked app goes to the application's default settings store, not the face's
        // SettingsStore, and the chooser then closes.
        assertEquals("com.example.notes",
                WatchApplication.getInstance().getDefaultSettingsStore().getSelectedAppPackageName());
        assertEquals("com.example.notes.Main",
                WatchApplication.getInstance().getDefaultSettingsStore().getSelectedAppClassName());
        assertTrue(chooser.isFinishing());
    }

    // Rules the menu rests on: null children are skipped, and a long press on back closes the
    // menu from any depth (only back).
    @Test
    public void menuNodeRules() {
        ConfigActivity a = start();
        // Background offers no dial list, only the provider row.
        click(a, "Complications", "Background");
        assertEquals(Collections.singletonList("3rd Party Complications"), titles(a));

        a.onBackPressed();
        a.onBackPressed();
        idle();
        click(a, "Screen Options", "Active Brightness");
        // A long press on menu is reported as handled but leaves the menu open; only back closes
        // it, even from two levels deep in Active Brightness.
        assertTrue(a.onKeyLongPress(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MENU)));
        assertFalse(a.isFinishing());
        a.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    // ---- helpers: drive the menu as a user would ----

    static ConfigActivity start() {
        // setupActivity runs create, start and resume; the idle then lets the list lay out its
        // rows.
        ConfigActivity a = Robolectric.setupActivity(ConfigActivity.class);
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the rows with these titles one after another, each in the list then shown. */
    static void click(Activity a, String... titles) {
        // Each title is looked up in the list shown after the previous click, so the path
        // Complications, Left picks Left from the Complications group.
        for (String title : titles) {
            row(a, title).performClick();
            idle();
        }
    }

    /** Scrolls the row with this title into view and returns it. */
    static View row(Activity a, String title) {
        WearableListView list = a.findViewById(R.id.list);
        // Each adapter position is scrolled to in turn, because the list holds views only for rows
        // on screen; the first exact title match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (title.contentEquals(((TextView) row.findViewById(TITLE)).getText())) {
                return row;
            }
        }
        // A missing row fails the test and names the titles that were on offer.
        throw new AssertionError("No row " + title + " in " + titles(a));
    }

    static String subtitle(Activity a, String title) {
        return String.valueOf(((TextView) row(a, title).findViewById(SUBTITLE)).getText());
    }

    static List<String> titles(Activity a) {
        WearableListView list = a.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reading every title leaves the list scrolled to its last row.
            titles.add(String.valueOf(((TextView) rowAt(list, i).findViewById(TITLE)).getText()));
        }
        return titles;
    }

    static String header(Activity a) {
        return String.valueOf(((TextView) a.findViewById(R.id.header)).getText());
    }

    private static View rowAt(WearableListView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The adapter position of the row nearest the middle of the list. */
    private static int centralRow(Activity a) {
        WearableListView list = a.findViewById(R.id.list);
        View central = null;
        // Both sides measure top plus bottom against the list height, which is twice the gap
        // between a child's centre and the list's: a child from 120 to 200 in a 320 px list scores
        // |320 - 320| = 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (central == null || Math.abs(child.getTop() + child.getBottom() - list.getHeight())
                    < Math.abs(central.getTop() + central.getBottom() - list.getHeight())) {
                central = child;
            }
        }
        return list.getChildAdapterPosition(central);
    }

    /** Checks the provider chooser was opened for the slot and answers it with a provider. */
    private static void chooseProvider(Activity a, int slot, String provider) {
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The chooser intent must carry the slot's complication id; -1 stands for a missing extra.
        assertEquals(slot, chooser.intent.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        // Answering with RESULT_OK and the provider info plays the part of the system's provider
        // chooser.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(
                ComplicationHelperActivity.EXTRA_PROVIDER_INFO, new ComplicationProviderInfo(provider)));
        idle();
    }

    /** Share of points in the left slot's middle whose colour is (near) the given one. */
    private static double share(Bitmap frame, int color) {
        int hits = 0;
        int all = 0;
        // The grid runs x 62 to 112 and y 135 to 185 in steps of 5, which makes 11 by 11 = 121
        // points inside the left slot of a 320 px face.
        for (int x = 62; x <= 112; x += 5) {
            for (int y = 135; y <= 185; y += 5) {
                int p = frame.getPixel(x, y);
                all++;
                // A point counts when each channel is within 4 of the target, so slightly shaded
                // pixels still match.
                if (Math.abs(Color.red(p) - Color.red(color)) <= 4
                        && Math.abs(Color.green(p) - Color.green(color)) <= 4
                        && Math.abs(Color.blue(p) - Color.blue(color)) <= 4) {
                    hits++;
                }
            }
        }
        // Of the 121 points, more than 0.5 means at least 61 hits.
        return hits / (double) all;
    }
}
