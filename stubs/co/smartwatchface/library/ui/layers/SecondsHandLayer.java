// Replaces the co.smartwatchface watch-face library's SecondsHandLayer (own code, written from its
// callers): a drawable layer turned 6 degrees per second; when sweeping it also moves with the
// milliseconds, else it jumps from second to second.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;

import java.util.Calendar;

public class SecondsHandLayer extends DrawableLayer {
    private final Calendar mTime = Calendar.getInstance();
    private boolean mSweepSeconds = false;

    public void setSweepSeconds(boolean sweepSeconds) {
        mSweepSeconds = sweepSeconds;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Calendar time = FaceTime.set(mTime, watchFace, 0);
        float seconds = time.get(Calendar.SECOND);
        if (mSweepSeconds) {
            seconds += time.get(Calendar.MILLISECOND) / 1000f;
        }
        setRotation(seconds * 6f);
        super.onDraw(watchFace, canvas);
    }
}
