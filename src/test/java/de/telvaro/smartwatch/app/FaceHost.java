/*
 * Runs the face under Robolectric: the constructor creates the service and its engine and attaches
 * a surface backed by a Bitmap. Tests then feed it visibility, connection, ambient changes,
 * complication data and taps, and read pixels back from that same Bitmap. Several calls run the
 * main looper afterwards, so work the engine posted has run before the test checks anything. Build
 * the host first and call destroy last.
 */
package de.telvaro.smartwatch.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;

import de.telvaro.smartwatch.app.ui.AviatorWatchService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test host doing Wear OS's part for the face: it creates the service, hands its engine a surface
 * backed by a Bitmap, and calls the engine's on* methods as the system would.
 */
public class FaceHost {
    public final ServiceController<AviatorWatchService> controller;
    public final AviatorWatchService service;
    public final CanvasWatchFaceService.Engine engine;
    public final Bitmap frame;

    public FaceHost(int size, boolean round) {
        // create() runs the service's onCreate before the engine is asked for.
        controller = Robolectric.buildService(AviatorWatchService.class).create();
        service = controller.get();
        engine = service.onCreateEngine();
        // The frame is always size by size; the round flag reaches the engine only through the
        // insets.
        frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        engine.onCreate(new BitmapHolder(frame));
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
    }

    /** Shows the face and connects it as Play services would, so stored settings apply. */
    public FaceHost showAndConnect() {
        engine.onVisibilityChanged(true);
        ((GoogleApiClient.ConnectionCallbacks) engine).onConnected(null);
        idle();
        return this;
    }

    public void setAmbient(boolean ambient) {
        engine.onAmbientModeChanged(ambient);
    }

    public void complication(int id, ComplicationData data) {
        engine.onComplicationDataUpdate(id, data);
        idle();
    }

    public void tap(int type, int x, int y) {
        engine.onTapCommand(type, x, y, 0);
        idle();
    }

    /** Draws one frame now and returns it. */
    public Bitmap draw() {
        // Each call returns the same Bitmap object, and later draws overwrite it, so a caller that
        // compares two frames must copy the first one.
        idle();
        engine.invalidate();
        return frame;
    }

    public int pixel(float fractionX, float fractionY) {
        // Fractions run from 0 up to, but not including, 1; on a 320 px frame, 0.5 reads pixel
        // 160.
        return frame.getPixel((int) (fractionX * frame.getWidth()), (int) (fractionY * frame.getHeight()));
    }

    public void destroy() {
        // The engine goes before its service, and the looper then runs whatever the teardown
        // posted.
        engine.onDestroy();
        controller.destroy();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A SurfaceHolder whose canvas draws into a Bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        private final Bitmap mBitmap;

        BitmapHolder(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        /**
         * Each lock wraps the same Bitmap in a new Canvas, so every frame overwrites the last;
         * posting does nothing because the Bitmap already holds the pixels.
         */
        @Override public Canvas lockCanvas() { return new Canvas(mBitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * Reports the Bitmap's size, so the engine sees a surface that matches the frame.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()); }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }
    }
}
