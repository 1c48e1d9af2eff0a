// Part of the replacement for the co.smartwatchface watch-face library (own code): the face's
// time plus an offset, in the face calendar's time zone, for the time-driven layers.
package co.smartwatchface.library.ui.layers;

import co.smartwatchface.library.ui.WatchFace;

import java.util.Calendar;

final class FaceTime {
    private FaceTime() {
    }

    /**
     * Sets target to the face calendar's time plus offsetMs, in that calendar's zone.
     */
    static Calendar set(Calendar target, WatchFace watchFace, long offsetMs) {
        Calendar faceCalendar = watchFace.getCalendar();
        target.setTimeZone(faceCalendar.getTimeZone());
        target.setTimeInMillis(faceCalendar.getTimeInMillis() + offsetMs);
        return target;
    }
}
