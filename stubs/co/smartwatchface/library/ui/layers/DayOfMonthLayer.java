// Replaces the co.smartwatchface watch-face library's DayOfMonthLayer (own code, written from its
// callers): a text layer showing the face calendar's day of month through a formatter.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;

import java.util.Calendar;

public class DayOfMonthLayer extends TextLayer {

    public interface DayOfMonthFormatter {
        String formatDayOfMonth(int dayOfMonth);
    }

    private DayOfMonthFormatter mFormatter;

    public void setDayOfMonthFormatter(DayOfMonthFormatter formatter) {
        mFormatter = formatter;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        int day = watchFace.getCalendar().get(Calendar.DAY_OF_MONTH);
        setText(mFormatter != null ? mFormatter.formatDayOfMonth(day) : String.valueOf(day));
        super.onDraw(watchFace, canvas);
    }
}
