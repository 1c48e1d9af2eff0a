package de.telvaro.smartwatch.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

import co.smartwatchface.library.model.datastores.DataItemStore;
import co.smartwatchface.library.model.datastores.DefaultSettingsStore;
import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.WatchFaceLayer;

import de.telvaro.smartwatch.app.FaceHost;
import de.telvaro.smartwatch.app.WatchApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

import tordebex.WatchFaceUtils;

/**
 * The face's complications, taps, live settings and watch state, driven as Wear OS would through
 * FaceHost. The hands follow the real clock, so pixel checks sample several points the hands
 * cannot all cover, or places they never reach; placeholder colours come from drawable-nodpi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceBehaviourTest {
    private static final int COMPL_BG = Color.rgb(38, 48, 58);     // bg_chrono2, long_text_bg
    private static final int HIGHLIGHT = Color.rgb(147, 152, 157); // COMPL_BG under white at alpha 128
    // Inside the top circle slot (centre 160,81, radius 51) but outside the top round rect.
    private static final int[][] TOP_CIRCLE_ONLY = {{160, 36}, {125, 48}, {195, 48}, {125, 116}, {195, 116}};
    // Inside the top circle's 24 px icon, around its centre.
    private static final int[][] TOP_ICON = {{151, 72}, {169, 72}, {151, 90}, {169, 90}};
    // Inside the top round rect (80,53 - 240,109) but outside the circle, logo and logo text.
    private static final int[][] TOP_RECT_ONLY = {{100, 68}, {100, 96}, {220, 68}, {220, 96}};

    private final Application mApp = RuntimeEnvironment.getApplication();
    private SettingsStore mSettings;
    private FaceHost mFace;

    @Before
    public void setUp() {
        mSettings = WatchApplication.getInstance().getSettingsStore();
        mFace = new FaceHost(320, true).showAndConnect();
    }

    @After
    public void tearDown() {
        mFace.destroy();
    }

    // Each kind of data is drawn by its renderer, in ambient too: circle, round rect, full
    // background.
    @Test
    public void complicationDataIsDrawnByTheMatchingRenderer() throws InterruptedException {
        mFace.complication(3, text(ComplicationData.TYPE_SHORT_TEXT, "42", null));
        mFace.draw();
        assertTrue(count(TOP_CIRCLE_ONLY, COMPL_BG) >= 2);
        assertEquals(0, count(TOP_RECT_ONLY, COMPL_BG));
        assertTrue(record().mTexts.contains("42"));
        // Minimal ambient mode draws it in its ambient look (the full logo off, as after a
        // provider choice, so nothing covers the slot).
        mSettings.setAmbientModeDisabled(false);
        mSettings.setShowFullLogo(false);
        commit(mSettings);
        mFace.setAmbient(true);
        assertTrue(record().mTexts.contains("42"));
        // An icon takes the ambient style's colour (white) in ambient, the active one's after it.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        mFace.complication(3, new ComplicationData.Builder(ComplicationData.TYPE_ICON)
                .setIcon(Icon.createWithBitmap(red)).build());
        assertTrue(countSoon(TOP_ICON, Color.WHITE) >= 1);
        mFace.setAmbient(false);
        mFace.draw();
        assertTrue(count(TOP_ICON, Color.rgb(228, 227, 224)) >= 1);
        // A small image is grayed and tinted with the shadow colour: white turns #807F7E.
        Bitmap white = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        mFace.complication(3, new ComplicationData.Builder(ComplicationData.TYPE_SMALL_IMAGE)
                .setSmallImage(Icon.createWithBitmap(white))
                .setImageStyle(ComplicationData.IMAGE_STYLE_ICON).build());
        assertTrue(countSoon(TOP_ICON, Color.rgb(128, 127, 126)) >= 1);

        mFace.complication(3, text(ComplicationData.TYPE_LONG_TEXT, "Hi", null));
        mFace.draw();
        assertTrue(count(TOP_RECT_ONLY, COMPL_BG) >= 1);
        assertEquals(0, count(TOP_CIRCLE_ONLY, COMPL_BG));

        assertTrue(Color.red(mFace.draw().getPixel(2, 2)) < 30);
        mFace.complication(4, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(Icon.createWithBitmap(red)).build());
        // The image loads on a background thread and arrives through the main looper.
        for (int i = 0; i < 100 && Color.red(mFace.draw().getPixel(2, 2)) < 120; i++) {
            Thread.sleep(20);
        }
        int corner = mFace.frame.getPixel(2, 2);
        assertTrue(Color.red(corner) > 120 && Color.green(corner) < 40);
    }

    // A tap on a complication sends its tap action and highlights it for 300 ms.
    @Test
    public void tapOnComplicationSendsItsActionAndHighlightsIt() {
        PendingIntent action = PendingIntent.getActivity(mApp, 0, new Intent("e2.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        mFace.complication(3, text(ComplicationData.TYPE_LONG_TEXT, "Hi", action));
        mFace.draw();
        mFace.tap(0, 160, 81);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        mFace.tap(2, 160, 81);
        assertEquals("e2.OPEN", shadowOf(mApp).getNextStartedActivity().getAction());
        mFace.draw();
        assertTrue(count(TOP_RECT_ONLY, HIGHLIGHT) >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        mFace.draw();
        assertTrue(count(TOP_RECT_ONLY, HIGHLIGHT) >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        mFace.draw();
        assertEquals(0, count(TOP_RECT_ONLY, HIGHLIGHT));

        // A circle complication is highlighted too.
        mFace.complication(3, text(ComplicationData.TYPE_SHORT_TEXT, "42", action));
        mFace.tap(2, 160, 81);
        mFace.draw();
        assertTrue(count(TOP_CIRCLE_ONLY, HIGHLIGHT) >= 2);
    }

    // The configuration broadcast hides and shows a slot; hidden slots outlive the engine.
    @Test
    public void configBroadcastHidesSlotsAndTheyStayHiddenInANewEngine() {
        mFace.complication(0, text(ComplicationData.TYPE_SHORT_TEXT, "42", null));
        WatchFaceUtils.sendComplicationConfiguratedIntent(mApp, 0, false);
        FaceHost.idle();
        assertFalse(record().mTexts.contains("42"));
        WatchFaceUtils.sendComplicationConfiguratedIntent(mApp, 0, true);
        FaceHost.idle();
        assertTrue(record().mTexts.contains("42"));

        WatchFaceUtils.sendComplicationConfiguratedIntent(mApp, 0, false);
        FaceHost.idle();
        mFace.destroy();
        mFace = new FaceHost(320, true).showAndConnect();
        mFace.complication(0, text(ComplicationData.TYPE_SHORT_TEXT, "42", null));
        assertFalse(record().mTexts.contains("42"));
        assertEquals(Set.of(0), mSettings.getHiddenComplicationIds());
        // Only the live service's receiver gets the broadcast; the destroyed one's is gone.
        ShadowLog.clear();
        WatchFaceUtils.sendComplicationConfiguratedIntent(mApp, 0, true);
        FaceHost.idle();
        assertEquals(1, ShadowLog.getLogsForTag("ComplConfiguratedReceiv").stream()
                .filter(log -> log.msg.equals("OnReceive")).count());
    }

    // Only the top slot reporting "not configured" turns the full logo on.
    @Test
    public void notConfiguredTopSlotTurnsTheFullLogoOn() {
        mSettings.setShowFullLogo(false);
        commit(mSettings);
        assertFalse(record().mTexts.contains("SkyMaster"));

        mFace.complication(2, new ComplicationData.Builder(ComplicationData.TYPE_NOT_CONFIGURED).build());
        assertFalse(mSettings.getShowFullLogo());
        mFace.complication(3, new ComplicationData.Builder(ComplicationData.TYPE_NOT_CONFIGURED).build());
        assertTrue(prefs().getBoolean("showFullLOgo", false));
        assertTrue(record().mTexts.contains("SkyMaster"));
    }

    // With CHANGE_COLOR a tap outside the complications commits the next colour, wrapping;
    // a touch that is cancelled (a swipe) changes nothing.
    @Test
    public void changeColorTapCommitsTheNextColour() {
        mSettings.setInteractivityOption(InteractivityOptions.CHANGE_COLOR);
        commit(mSettings);
        mFace.tap(0, 160, 160);
        mFace.tap(1, 160, 160);
        assertEquals("#df0f0f", mSettings.getColor());
        mFace.tap(0, 160, 160);
        mFace.tap(2, 160, 160);
        assertEquals("#189564", prefs().getString("color", null));

        mSettings.setColor("#07c9bb");
        commit(mSettings);
        mFace.tap(2, 160, 160);
        assertEquals("#df0f0f", prefs().getString("color", null));
    }

    // With OPEN_APP a tap starts the app chosen in ChooseAppActivity, a touch alone does not.
    @Test
    public void openAppTapStartsTheChosenApp() {
        mSettings.setInteractivityOption(InteractivityOptions.OPEN_APP);
        commit(mSettings);
        mFace.tap(2, 160, 160);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        DefaultSettingsStore defaults = WatchApplication.getInstance().getDefaultSettingsStore();
        defaults.setSelectedApp("com.example.notes", "com.example.notes.Main");
        commit(defaults);
        mFace.tap(0, 160, 160);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        mFace.tap(2, 160, 160);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // The full-screen touch feedback shows only for the options that act on the touch.
    @Test
    public void touchFeedbackShowsOnlyForOptionsThatUseIt() {
        for (InteractivityOptions option : InteractivityOptions.values()) {
            mSettings.setInteractivityOption(option);
            commit(mSettings);
            mFace.tap(0, 160, 160);
            boolean lit = Color.red(mFace.draw().getPixel(2, 2)) > 50;
            boolean uses = option == InteractivityOptions.CHANGE_COLOR || option == InteractivityOptions.OPEN_APP;
            assertEquals(option.name(), uses, lit);
            mFace.tap(2, 160, 160);
            assertTrue(Color.red(mFace.draw().getPixel(2, 2)) < 30);
        }
    }

    // Committed colour, hand type, logo name and brightness show on the next frame.
    @Test
    public void committedSettingsReachTheFaceAtOnce() {
        // (160,288) is on the colour-tinted battery ring, past the reach of hour and minute hands.
        assertTrue(isRedDominant(mFace.draw().getPixel(160, 288)));
        mSettings.setColor("#189564");
        commit(mSettings);
        int ring = mFace.draw().getPixel(160, 288);
        assertTrue(Color.green(ring) > 2 * Color.red(ring));

        assertTrue(record().mBitmaps.contains("10x150"));
        mSettings.setHandType(AviatorWatchService.HAND_TYPE_BOLD);
        commit(mSettings);
        Recorder frame = record();
        assertTrue(frame.mBitmaps.contains("22x150"));
        assertFalse(frame.mBitmaps.contains("10x150"));

        mSettings.setLogoName("Ace");
        commit(mSettings);
        assertTrue(record().mTexts.contains("Ace"));

        assertEquals(24, Color.blue(mFace.draw().getPixel(2, 2)));
        mSettings.setActiveBrightness("3");
        commit(mSettings);
        assertTrue(Color.blue(mFace.draw().getPixel(2, 2)) <= 13);
    }

    // Discrete seconds draw a frame a second, a sweeping hand 15 frames a second. The timer
    // reads the real clock (app code is not on Robolectric's clock), so the looper follows it here.
    @Test
    public void discreteSecondsSetTheRefreshRate() throws InterruptedException {
        Probe probe = addProbe();
        assertTrue(mSettings.isDiscreteSeconds());
        assertTrue(framesInRealTime(1500, probe) <= 4);
        mSettings.setDiscreteSeconds(false);
        commit(mSettings);
        assertTrue(framesInRealTime(1500, probe) >= 12);
    }

    // Low-bit ambient sets the ambient default only while the user made no choice.
    @Test
    public void lowBitAmbientSetsTheAmbientDefaultOnlyWithoutAChoice() {
        assertFalse(mSettings.containsAmbientModeDisabled());
        mFace.engine.onPropertiesChanged(lowBit(true));
        FaceHost.idle();
        assertTrue(mSettings.hasLowBitAmbient());
        assertFalse(mSettings.isAmbientModeDisabled());

        // The user keeps ambient mode on; a screen without low-bit ambient no longer changes that.
        mSettings.setAmbientModeDisabled(false);
        commit(mSettings);
        mFace.engine.onPropertiesChanged(lowBit(false));
        FaceHost.idle();
        assertFalse(mSettings.hasLowBitAmbient());
        assertFalse(mSettings.isAmbientModeDisabled());
    }

    // A low-bit report that comes before the store has loaded is applied on the first load.
    @Test
    public void lowBitAmbientBeforeTheFirstLoadWaitsForIt() {
        mFace.destroy();
        mFace = new FaceHost(320, true);
        mFace.engine.onPropertiesChanged(lowBit(true));
        assertFalse(mSettings.hasLowBitAmbient());
        assertFalse(mSettings.containsAmbientModeDisabled());
        mFace.showAndConnect();
        assertTrue(mSettings.hasLowBitAmbient());
        assertFalse(prefs().getBoolean("disable_ambient2", true));
    }

    // Visibility and ambient move the watch state, the seconds hand and the frame timer.
    @Test
    public void visibilityAndAmbientMoveStateAndFrameTimer() {
        Probe probe = addProbe();
        WatchFace face = (WatchFace) mFace.engine;
        assertEquals(WatchFace.WatchState.ON, face.getWatchState());
        assertTrue(record().mBitmaps.contains("4x170"));
        assertTrue(framesIn(2000, probe) >= 2);

        mFace.setAmbient(true);
        assertEquals(WatchFace.WatchState.AMBIENT, face.getWatchState());
        assertFalse(record().mBitmaps.contains("4x170"));
        assertEquals(0, framesIn(2000, probe));

        mFace.setAmbient(false);
        assertTrue(framesIn(2000, probe) >= 2);
        mFace.engine.onVisibilityChanged(false);
        assertEquals(WatchFace.WatchState.OFF, face.getWatchState());
        assertFalse(record().mBitmaps.contains("4x170"));
        assertEquals(0, framesIn(2000, probe));
        assertEquals(List.of(WatchFace.WatchState.AMBIENT, WatchFace.WatchState.ON, WatchFace.WatchState.OFF),
                probe.mStates);
    }

    // Turning ON takes the wake lock only for an interactive length above 5 s.
    @Test
    public void wakeLockOnlyForInteractiveLengthAboveFiveSeconds() {
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        mFace.engine.onVisibilityChanged(false);
        mSettings.setInteractivityDuration(10000);
        commit(mSettings);
        mFace.engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9990));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static ComplicationData text(int type, String text, PendingIntent tapAction) {
        ComplicationData.Builder builder = new ComplicationData.Builder(type).setTapAction(tapAction);
        return type == ComplicationData.TYPE_LONG_TEXT
                ? builder.setLongText(ComplicationText.plainText(text)).build()
                : builder.setShortText(ComplicationText.plainText(text)).build();
    }

    private static Bundle lowBit(boolean lowBit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("low_bit_ambient", lowBit);
        return bundle;
    }

    private static void commit(DataItemStore store) {
        store.commit(null);
        FaceHost.idle();
    }

    private android.content.SharedPreferences prefs() {
        return mApp.getSharedPreferences("datastore_settings", Context.MODE_PRIVATE);
    }

    private int count(int[][] points, int color) {
        int n = 0;
        for (int[] p : points) {
            int c = mFace.frame.getPixel(p[0], p[1]);
            if (Math.abs(Color.red(c) - Color.red(color)) <= 2 && Math.abs(Color.green(c) - Color.green(color)) <= 2
                    && Math.abs(Color.blue(c) - Color.blue(color)) <= 2) {
                n++;
            }
        }
        return n;
    }

    /** Draws until a point has the colour (icons and images load in the background). */
    private int countSoon(int[][] points, int color) throws InterruptedException {
        mFace.draw();
        for (int i = 0; i < 100 && count(points, color) == 0; i++) {
            Thread.sleep(20);
            mFace.draw();
        }
        return count(points, color);
    }

    private static boolean isRedDominant(int c) {
        return Color.red(c) > 2 * Color.green(c) && Color.red(c) > 2 * Color.blue(c);
    }

    private Probe addProbe() {
        Probe probe = new Probe();
        ((WatchFace) mFace.engine).addLayer(probe);
        return probe;
    }

    private static int framesInRealTime(long ms, Probe probe) throws InterruptedException {
        probe.mFrames = 0;
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return probe.mFrames;
    }

    private static int framesIn(long ms, Probe probe) {
        probe.mFrames = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return probe.mFrames;
    }

    /** Draws one frame through the engine into a canvas that notes the texts and bitmap sizes. */
    private Recorder record() {
        FaceHost.idle();
        Recorder recorder = new Recorder();
        mFace.engine.onDraw(recorder, new Rect(0, 0, 320, 320));
        return recorder;
    }

    /** A layer on top of the face that counts frames and the watch states it is told about. */
    private static class Probe implements WatchFaceLayer {
        int mFrames;
        final List<WatchFace.WatchState> mStates = new ArrayList<>();

        @Override public void draw(WatchFace watchFace, Canvas canvas) { mFrames++; }
        @Override public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState state) { mStates.add(state); }
        @Override public void destroy(WatchFace watchFace) { }
    }

    private static class Recorder extends Canvas {
        final List<String> mTexts = new ArrayList<>();
        final Set<String> mBitmaps = new HashSet<>();

        Recorder() {
            super(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        }

        @Override public void drawText(String text, float x, float y, Paint paint) {
            mTexts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            mTexts.add(text.subSequence(start, end).toString());
            super.drawText(text, start, end, x, y, paint);
        }

        @Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            mBitmaps.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            super.drawBitmap(bitmap, src, dst, paint);
        }

        @Override public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            mBitmaps.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            super.drawBitmap(bitmap, src, dst, paint);
        }
    }
}
