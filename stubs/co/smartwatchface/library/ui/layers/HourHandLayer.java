// Replaces the co.smartwatchface watch-face library's HourHandLayer (own code, written from its
// callers): a drawable layer turned 30 degrees per hour plus the minutes' share.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;

import java.util.Calendar;

public class HourHandLayer extends DrawableLayer {
    private final Calendar mTime = Calendar.getInstance();
    private long mTimeOffset = 0;

    public void setTimeOffset(long timeOffsetMs) {
        mTimeOffset = timeOffsetMs;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        Calendar time = FaceTime.set(mTime, watchFace, mTimeOffset);
        setRotation(time.get(Calendar.HOUR) * 30f + time.get(Calendar.MINUTE) * 0.5f);
        super.onDraw(watchFace, canvas);
    }
}
