// Stand-in for the Wear OS support library's CanvasWatchFaceService. This is a plain stand-in for
// the Wear OS system: nothing here calls the on* hooks by itself. Whoever hosts the engine calls
// onCreate(SurfaceHolder), onVisibilityChanged, onAmbientModeChanged, onTapCommand,
// onComplicationDataUpdate and so on, and captures frames through the SurfaceHolder it passed to
// onCreate (invalidate() draws one frame into it).
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends WallpaperService {
    /** The user has put a finger down on the screen. */
    public static final int TAP_TYPE_TOUCH = 0;
    /** The touch started with TAP_TYPE_TOUCH did not become a tap. */
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    /** The user has completed a tap. */
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final Runnable mInvalidateRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
        private SurfaceHolder mHolder;
        private boolean mVisible;
        private boolean mInAmbientMode;
        private WatchFaceStyle mWatchFaceStyle;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onDestroy() {
            mMainHandler.removeCallbacks(mInvalidateRunnable);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        /** Returns what the last onVisibilityChanged call said. */
        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        /** Returns what the last onAmbientModeChanged call said. */
        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        // The framework's own onApplyWindowInsets is hidden API; this empty hook does not rely on it.
        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return mWatchFaceStyle;
        }

        /** The system would now send data for these ids; here the host hands data in itself. */
        public void setActiveComplications(int... complicationIds) {
        }

        /**
         * Draws one frame now, on the calling thread, into the holder given to onCreate. Draws
         * nothing when there is no holder or it gives no canvas.
         */
        public void invalidate() {
            SurfaceHolder holder = mHolder;
            if (holder == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /** Draws one frame later, on the main looper. */
        public void postInvalidate() {
            mMainHandler.post(mInvalidateRunnable);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
