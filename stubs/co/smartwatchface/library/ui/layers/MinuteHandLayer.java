// Replaces the co.smartwatchface watch-face library's MinuteHandLayer (own code, written from its
// callers): a drawable layer turned 6 degrees per minute plus the seconds' share.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;

import java.util.Calendar;

public class MinuteHandLayer extends DrawableLayer {
    private final Calendar mTime = Calendar.getInstance();
    private long mTimeOffset = 0;

    public void setTimeOffset(long timeOffsetMs) {
        mTimeOffset = timeOffsetMs;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Calendar time = FaceTime.set(mTime, watchFace, mTimeOffset);
        setRotation(time.get(Calendar.MINUTE) * 6f + time.get(Calendar.SECOND) * 0.1f);
        super.onDraw(watchFace, canvas);
    }
}
