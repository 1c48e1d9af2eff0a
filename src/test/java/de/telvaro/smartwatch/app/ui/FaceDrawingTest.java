package de.telvaro.smartwatch.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

import co.smartwatchface.library.model.SmartWatchWearApplication;
import co.smartwatchface.library.model.TemperatureFormat;
import co.smartwatchface.library.model.TemperatureFormatChangedEvent;
import co.smartwatchface.library.model.WeatherIcon;
import co.smartwatchface.library.model.datastores.BatteryStore;
import co.smartwatchface.library.model.datastores.DataItemStore;
import co.smartwatchface.library.model.datastores.WeatherStore;

import de.telvaro.smartwatch.app.FaceHost;
import de.telvaro.smartwatch.app.WatchApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

import tordebex.WatchFaceUtils;

/**
 * The face draws by its settings, weather, battery and taps (AviatorWatchService through FaceHost).
 * App classes are not instrumented by default, so the face reads the real clock; instrumenting
 * de.telvaro.smartwatch.app makes System.currentTimeMillis() there Robolectric's clock, which each
 * test sets (03:00:10 UTC: hour hand right, minute hand up, seconds hand at 60 degrees).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch-mdpi", instrumentedPackages = "de.telvaro.smartwatch.app")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDrawingTest {
    private static final long HOUR = 3600_000L;
    private static final long T = 3 * HOUR + 10_000L;

    // Placeholder art colours (src/main/res/drawable-nodpi).
    private static final int FACE_BG = Color.rgb(28, 37, 48), FACE_BG_AMBIENT = Color.rgb(20, 20, 20);
    private static final int SCREEN = Color.rgb(0x10, 0x14, 0x18), INDICATOR = Color.rgb(200, 204, 208);
    private static final int HAND = Color.rgb(242, 242, 242), HAND_AMBIENT = Color.rgb(168, 168, 168);
    private static final int LOGO = Color.rgb(58, 74, 92);
    private static final int DATE = Color.rgb(30, 58, 110), WEATHER = Color.rgb(20, 90, 90);
    private static final int BATTERY = Color.rgb(31, 90, 42), SECOND_TIME = Color.rgb(74, 42, 110);
    private static final int DUAL = Color.rgb(106, 58, 18);
    private static final int WHITE = Color.WHITE, WEATHER_GREY = Color.rgb(78, 124, 122);
    private static final int SNOW_GREY = Color.rgb(94, 116, 136);

    // Dial centres at scale 1.
    private static final float[] LEFT = {87f, 160f}, RIGHT = {233f, 160f}, TOP = {160f, 81f}, BOTTOM = {160f, 239f};

    private TimeZone mZone;
    private FaceHost mFace;
    private SettingsStore mSettings;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mSettings = WatchApplication.getInstance().getSettingsStore();
    }

    @After
    public void tearDown() {
        if (mFace != null) {
            mFace.destroy();
        }
        TimeZone.setDefault(mZone);
    }

    // The hands turn with the time.
    @Test
    public void handsFollowTheTime() {
        open(true);
        slots(ChronoType.NONE, ChronoType.NONE, ChronoType.NONE, ChronoType.NONE);
        mFace.draw();
        assertColor(HAND, at(160, 160, 90, 50));    // hour hand at 3
        assertColor(HAND, at(160, 160, 1, 105));    // minute hand at :00
        assertColor(FACE_BG, at(160, 160, 285, 50));

        setTime(T + 6 * HOUR + 30 * 60_000L);       // 09:30:10
        mFace.draw();
        assertColor(HAND, at(160, 160, 285, 50));
        assertColor(HAND, at(160, 160, 181, 105));
        assertColor(FACE_BG, at(160, 160, 90, 50));
        assertColor(FACE_BG, at(160, 160, 1, 105));
    }

    // The stored hand type picks thin, medium or bold hands (11, 17, 22 px wide art), with
    // "disable minimal ambient mode" on and off.
    @Test
    public void handTypeSetsHandWidth() {
        open(true);
        String[] types = {AviatorWatchService.HAND_TYPE_THIN, AviatorWatchService.HAND_TYPE_MEDIUM,
                AviatorWatchService.HAND_TYPE_BOLD};
        int[] widths = {11, 17, 22};
        for (boolean ambientDisabled : new boolean[] {true, false}) {
            for (int i = 0; i < types.length; i++) {
                mSettings.setAmbientModeDisabled(ambientDisabled);
                mSettings.setHandType(types[i]);
                commit();
                assertEquals(types[i], widths[i], hourHandWidth(), 1);
            }
        }
    }

    // Logo image and the stored logo name; "disable logo" hides the image and moves the
    // text up; a top dial hides both, and so does turning the "show full logo" flag off.
    @Test
    public void logoAndLogoTextFollowSettings() {
        open(true);
        mFace.draw();
        assertColor(LOGO, mFace.frame.getPixel(130, 75));
        assertEquals(100f, drawn("SkyMaster")[1], 1f);

        mSettings.setLogoName("Pilot One");
        mSettings.setLogoDisabled(true);
        commit();
        assertNull(textAt("SkyMaster"));
        assertEquals(91f, drawn("Pilot One")[1], 1f);
        mFace.draw();
        assertColor(FACE_BG, mFace.frame.getPixel(130, 75));

        mSettings.setLogoDisabled(false);
        mSettings.setTopChrono(ChronoType.DATE);
        commit();
        assertNull(textAt("Pilot One"));

        mSettings.setTopChrono(ChronoType.NONE);
        mSettings.setShowFullLogo(false);
        commit();
        mFace.draw();
        assertNull(textAt("Pilot One"));
        assertColor(FACE_BG, mFace.frame.getPixel(130, 75));
    }

    // Round insets give the round background, rectangular ones the full square.
    @Test
    public void roundOrRectangularArtFollowsInsets() {
        open(true);
        assertColor(SCREEN, mFace.draw().getPixel(20, 20));
        mFace.destroy();
        open(false);
        assertColor(FACE_BG, mFace.draw().getPixel(20, 20));
    }

    // Ambient hides the seconds hand; with "disable minimal ambient mode" on (the default)
    // the active art stays, with it off the ambient art is drawn.
    @Test
    public void ambientDrawsAmbientArtUnlessDisabled() {
        open(true);
        Bitmap frame = mFace.draw();
        assertTrue(isRed(at(160, 160, 60, 132)));

        mFace.setAmbient(true);
        mFace.draw();
        assertFalse(isRed(at(160, 160, 60, 132)));
        assertColor(FACE_BG, frame.getPixel(60, 90));
        assertColor(HAND, at(160, 160, 90, 40));

        mSettings.setAmbientModeDisabled(false);
        commit();
        mFace.draw();
        assertColor(FACE_BG_AMBIENT, frame.getPixel(60, 90));
        assertColor(HAND_AMBIENT, at(160, 160, 90, 40));

        mFace.setAmbient(false);
        mFace.draw();
        assertColor(FACE_BG, frame.getPixel(60, 90));
        assertColor(HAND, at(160, 160, 90, 40));
    }

    // Each slot draws the dial chosen for it, a type in two slots draws twice, an empty
    // slot and a type taken out of every slot draw nothing, a top dial shortens the indicators.
    @Test
    public void eachSlotShowsTheDialChosenForIt() {
        open(true);
        mFace.draw();
        assertDial(DATE, LEFT);
        assertDial(SECOND_TIME, RIGHT);
        assertDial(FACE_BG, TOP);
        assertDial(BATTERY, BOTTOM);
        assertColor(INDICATOR, mFace.frame.getPixel(160, 13));

        slots(ChronoType.WEATHER, ChronoType.BATTERY, ChronoType.DATE, ChronoType.SECOND_TIME);
        mFace.draw();
        assertDial(WEATHER, LEFT);
        assertDial(BATTERY, RIGHT);
        assertDial(DATE, TOP);
        assertDial(SECOND_TIME, BOTTOM);
        assertColor(FACE_BG, mFace.frame.getPixel(160, 13));

        slots(ChronoType.DUAL_BATTERY, ChronoType.DUAL_BATTERY, ChronoType.NONE, ChronoType.NONE);
        mFace.draw();
        assertDial(DUAL, LEFT);
        assertDial(DUAL, RIGHT);
        assertDial(FACE_BG, TOP);
        assertDial(FACE_BG, BOTTOM);
        assertColor(INDICATOR, mFace.frame.getPixel(160, 13));
    }

    // A weather reading shows as a whole number with a degree mark in the stored unit; no
    // reading shows no text; the unit event switches Fahrenheit and Celsius.
    @Test
    public void weatherDialShowsReadingInChosenUnit() {
        open(true);
        slots(ChronoType.WEATHER, ChronoType.NONE, ChronoType.NONE, ChronoType.NONE);
        assertNull(textAt("\u00b0"));

        WeatherStore weather = WatchApplication.getInstance().getWeatherStore();
        weather.setTemperature(293.15);
        weather.setWeatherIcon(WeatherIcon.CLEAR_SKY);
        weather.commit(null);
        FaceHost.idle();
        float[] number = drawn("68");
        assertEquals(LEFT[0], number[0], 2f);
        assertTrue(drawn("\u00b0")[0] > number[0]);

        SmartWatchWearApplication.getEventBus().post(new TemperatureFormatChangedEvent(TemperatureFormat.CELSIUS));
        drawn("20");
    }

    // Each icon turns the arrow to its word and lights the arc there; an icon with no
    // word (none stored) leaves the arrow down and lights nothing.
    @Test
    public void weatherIconsMoveArrowAndHighlight() {
        open(true);
        slots(ChronoType.WEATHER, ChronoType.NONE, ChronoType.NONE, ChronoType.NONE);
        WeatherStore weather = WatchApplication.getInstance().getWeatherStore();
        WeatherIcon[] icons = {WeatherIcon.THUNDERSTORM, WeatherIcon.RAIN, WeatherIcon.SHOWER_RAIN,
                WeatherIcon.FEW_CLOUDS, WeatherIcon.SCATTERED_CLOUDS, WeatherIcon.BROKEN_CLOUDS,
                WeatherIcon.MIST, WeatherIcon.CLEAR_SKY};
        int[] angles = {-140, -70, -70, 5, 5, 5, 75, 140};
        for (int i = 0; i < icons.length; i++) {
            weather.setWeatherIcon(icons[i]);
            weather.commit(null);
            mFace.draw();
            assertTrue(icons[i] + " arrow", isRed(at(LEFT[0], LEFT[1], angles[i], 25)));
            assertColor(WHITE, at(LEFT[0], LEFT[1], angles[i] + 15, 40));
            assertColor(WEATHER_GREY, at(LEFT[0], LEFT[1], angles[i] + 180, 40));
        }

        // Snow, with minimal ambient disabled: the dimmed face keeps the snow words in grey.
        weather.setWeatherIcon(WeatherIcon.SNOW);
        weather.commit(null);
        mFace.setAmbient(true);
        mFace.draw();
        assertColor(SNOW_GREY, at(LEFT[0], LEFT[1], 110, 40));
        mFace.setAmbient(false);

        weather.setWeatherIcon(null);
        weather.commit(null);
        mFace.draw();
        assertTrue(isRed(at(LEFT[0], LEFT[1], 180, 25)));
        for (int angle = -140; angle <= 140; angle += 70) {
            assertColor(WEATHER_GREY, at(LEFT[0], LEFT[1], angle, 40));
        }
    }

    // A battery broadcast turns the battery dial's pointer and arc and the dual dial's
    // watch pointer and is written to the battery store; the stored phone level turns the phone
    // pointer.
    @Test
    public void batteryLevelsMoveBatteryDials() {
        open(true);
        slots(ChronoType.DUAL_BATTERY, ChronoType.NONE, ChronoType.NONE, ChronoType.BATTERY);
        float[] watchPivot = {48f, 160f}, phonePivot = {124f, 160f};
        mFace.draw();
        assertColor(HAND, at(BOTTOM[0], BOTTOM[1], 180, 30));
        assertTrue(isRed(at(BOTTOM[0], BOTTOM[1], 90, 48)));
        assertColor(HAND, at(watchPivot[0], watchPivot[1], 30, 30));
        assertColor(HAND, at(phonePivot[0], phonePivot[1], -30, 30));

        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        mFace.draw();
        assertColor(HAND, at(BOTTOM[0], BOTTOM[1], 324, 30));
        assertColor(BATTERY, at(BOTTOM[0], BOTTOM[1], 180, 30));
        assertTrue(isRed(at(BOTTOM[0], BOTTOM[1], 270, 48)));
        assertColor(BATTERY, at(BOTTOM[0], BOTTOM[1], 90, 48));
        assertColor(HAND, at(watchPivot[0], watchPivot[1], 102, 30));
        assertColor(DUAL, at(watchPivot[0], watchPivot[1], 30, 30));
        assertEquals(0.4f, RuntimeEnvironment.getApplication()
                .getSharedPreferences(DataItemStore.getPreferencesName(BatteryStore.PATH), Context.MODE_PRIVATE)
                .getFloat(BatteryStore.KEY_WATCH_BATTERY_LEVEL, -1f), 0.001f);

        BatteryStore battery = WatchApplication.getInstance().getBatteryStore();
        battery.setPhoneBatteryLevel(0.25f);
        battery.commit(null);
        mFace.draw();
        assertColor(HAND, at(phonePivot[0], phonePivot[1], -120, 30));
        assertColor(DUAL, at(phonePivot[0], phonePivot[1], -30, 30));

        // Each dual arc stays in its half of the dial and grows from its empty end (150°, -150°)
        // up towards its full end (30°, -30°).
        int[] tops = {999, 999};
        for (int level = 25; level <= 100; level += 25) {
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
            battery.setPhoneBatteryLevel(level / 100f);
            battery.commit(null);
            mFace.draw();
            int[] last = tops;
            tops = dualRedTops();
            assertTrue(level + "%", tops[0] < last[0] && tops[1] < last[1]);
        }
    }

    // The second-time dial shows the time plus the stored offset.
    @Test
    public void secondTimeDialFollowsStoredOffset() {
        open(true);
        slots(ChronoType.SECOND_TIME, ChronoType.NONE, ChronoType.NONE, ChronoType.NONE);
        mFace.draw();
        assertColor(HAND, at(LEFT[0], LEFT[1], 90, 18));
        assertColor(SECOND_TIME, at(LEFT[0], LEFT[1], 270, 18));

        mSettings.setSecondTimeOffset(6 * HOUR);
        commit();
        mFace.draw();
        assertColor(HAND, at(LEFT[0], LEFT[1], 270, 18));
        assertColor(SECOND_TIME, at(LEFT[0], LEFT[1], 90, 18));
    }

    // With "tap to change info field", a tap on the left dial moves it to
    // the next type, stored and committed, also over a hidden complication; other options or a
    // tap ending elsewhere change nothing.
    @Test
    public void tapOnLeftDialSwitchesItsType() {
        open(true);
        mFace.tap(0, 87, 160);
        mFace.tap(2, 87, 160);
        assertEquals(ChronoType.DATE, mSettings.getLeftChrono());

        mSettings.setInteractivityOption(InteractivityOptions.CHANGE_INFO_FIELD);
        commit();
        mFace.tap(0, 87, 160);
        mFace.tap(2, 160, 160);
        assertEquals(ChronoType.DATE, mSettings.getLeftChrono());

        mFace.tap(0, 87, 160);
        mFace.tap(2, 87, 160);
        assertEquals(ChronoType.WEATHER, mSettings.getLeftChrono());
        assertEquals(ChronoType.WEATHER.getKey(), RuntimeEnvironment.getApplication()
                .getSharedPreferences(DataItemStore.getPreferencesName(SettingsStore.PATH), Context.MODE_PRIVATE)
                .getString(SettingsStore.KEY_LEFT_CHRONO, null));
        mFace.draw();
        assertDial(WEATHER, LEFT);

        // A complication hidden in the slot (a provider chosen, then a dial) takes no tap.
        mFace.complication(0, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("42")).build());
        WatchFaceUtils.sendComplicationConfiguratedIntent(RuntimeEnvironment.getApplication(), 0, false);
        FaceHost.idle();
        mFace.tap(0, 87, 160);
        mFace.tap(2, 87, 160);
        assertEquals(ChronoType.BATTERY, mSettings.getLeftChrono());
    }

    private void open(boolean round) {
        mFace = new FaceHost(320, round).showAndConnect();
        setTime(T);
    }

    private static void setTime(long millis) {
        assertTrue(SystemClock.setCurrentTimeMillis(millis));
    }

    private void commit() {
        mSettings.commit(null);
        FaceHost.idle();
    }

    private void slots(ChronoType left, ChronoType right, ChronoType top, ChronoType bottom) {
        mSettings.setLeftChrono(left);
        mSettings.setRightChrono(right);
        mSettings.setTopChrono(top);
        mSettings.setBottomChrono(bottom);
        commit();
    }

    /** Pixel at distance from (x, y) toward angle degrees clockwise from 12 o'clock. */
    private int at(float x, float y, float angle, float distance) {
        double a = Math.toRadians(angle);
        return mFace.frame.getPixel((int) (x + distance * Math.sin(a)), (int) (y - distance * Math.cos(a)));
    }

    /** Samples a dial's background below-left of its centre, clear of its rings and pointers. */
    private void assertDial(int expected, float[] centre) {
        assertColor(expected, mFace.frame.getPixel((int) centre[0] - 12, (int) centre[1] + 26));
    }

    /**
     * Top rows of the red pixels left and right of the left dial's centre; each must lie in the
     * dial, off its centre line. The window leaves out the seconds hand and the bottom dial.
     */
    private int[] dualRedTops() {
        int[] tops = {999, 999};
        for (int x = 20; x < 120; x++) {
            for (int y = 90; y < 205; y++) {
                float dx = x - LEFT[0];
                if (isRed(mFace.frame.getPixel(x, y))) {
                    assertTrue(x + "," + y, Math.abs(dx) > 1 && Math.hypot(dx, y - LEFT[1]) < 51);
                    int side = dx < 0 ? 0 : 1;
                    tops[side] = Math.min(tops[side], y);
                }
            }
        }
        return tops;
    }

    /** Rows of the 3 o'clock hour hand crossing x = 200. */
    private int hourHandWidth() {
        Bitmap frame = mFace.draw();
        int rows = 0;
        for (int y = 130; y < 190; y++) {
            if (near(HAND, frame.getPixel(200, y))) {
                rows++;
            }
        }
        return rows;
    }

    /** Frame point where text was drawn in one frame, or null. */
    private float[] textAt(String text) {
        TextCanvas canvas = new TextCanvas();
        mFace.engine.onDraw(canvas, new Rect(0, 0, 320, 320));
        int i = canvas.mTexts.indexOf(text);
        return i < 0 ? null : canvas.mPoints.get(i);
    }

    private float[] drawn(String text) {
        float[] point = textAt(text);
        assertNotNull(text + " drawn", point);
        return point;
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected #%06x, was #%06x", expected & 0xffffff, actual & 0xffffff),
                near(expected, actual));
    }

    /** The theme colour (#df0f0f) tints the seconds hand, the weather arrow and the battery arc. */
    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 150 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /** Canvas keeping each drawn text with its point on the frame. */
    private static class TextCanvas extends Canvas {
        final List<String> mTexts = new ArrayList<>();
        final List<float[]> mPoints = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            float[] point = {x, y};
            getMatrix().mapPoints(point);
            mTexts.add(text);
            mPoints.add(point);
            super.drawText(text, x, y, paint);
        }
    }
}
