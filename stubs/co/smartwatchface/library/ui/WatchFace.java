// Replaces the co.smartwatchface watch-face library's WatchFace (own code, written from its
// callers): what every layer reads from the face that draws it.
package co.smartwatchface.library.ui;

import android.content.Context;
import android.graphics.PointF;

import co.smartwatchface.library.ui.scaling.ScaledDrawable;

import java.util.Calendar;

public interface WatchFace {

    enum WatchState { ON, AMBIENT, OFF }

    boolean isRound();

    PointF getWatchFaceCenter();

    float getWatchFaceWidth();

    float getWatchFaceHeight();

    void invalidateWatchFace();

    void postInvalidateWatchFace();

    Context getContext();

    WatchState getWatchState();

    Calendar getCalendar();

    long getCurrentTime();

    ScaledDrawable getScaledDrawable();

    void addLayer(WatchFaceLayer layer);

    void removeAllLayers();
}
