/*
 * Base type for watch-face parts that draw themselves into given bounds at a given time and mode.
 */
package tordebex;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Calendar;

public abstract class WatchFaceElementRenderer {
    public abstract void onDraw(Canvas canvas, Rect bounds, Calendar now, boolean inAmbientMode);
}
