/*
 * Lets the user choose the time of a second clock and stores it as an offset in milliseconds from
 * the current time. On opening, the picker shows the current time plus the stored offset, in
 * 24-hour form. In beforeFinish the picked hour and minute are placed on the calendar created in
 * onCreate, with seconds and milliseconds zeroed, and the offset is that time minus now. For
 * example, at 10:00:30, picking 13:00 gives 10,800,000 − 30,000 = 10,770,000 ms.
 */
package de.telvaro.smartwatch.app.ui;

import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

import watch.face.free.aviator.R;

public class SecondTimeConfigActivity extends BasicRangerProviderConfigActivity {

    TimePicker mTimePicker;
    Calendar mCalendar;
    Calendar mNewDateCalendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNewDateCalendar = Calendar.getInstance();
        mCalendar = Calendar.getInstance();
        // Showing the stored offset from the current time recreates the second clock's present
        // reading in the picker.
        mCalendar.setTimeInMillis(getCalendarInitTime());
        mTimePicker = findViewById(R.id.timePicker);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(mCalendar.get(Calendar.MINUTE));
    }

    protected long getCalendarInitTime()
    {
        return System.currentTimeMillis() + mSettingsStore.getSecondTimeOffset();
    }

    private void updateTimeOfSecondCalendar()
    {
        // Only the time fields are replaced, so the date stays the one from when onCreate ran.
        // Picking a time earlier than now gives a negative offset.
        mNewDateCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
        mNewDateCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
        mNewDateCalendar.set(Calendar.SECOND, 0);
        mNewDateCalendar.set(Calendar.MILLISECOND, 0);

    }

    protected long getOffset()
    {
        updateTimeOfSecondCalendar();
        return mNewDateCalendar.getTimeInMillis() - System.currentTimeMillis();
    }

    @Override
    protected void beforeFinish() {
        updateTimeOfSecondCalendar();
        mSettingsStore.setSecondTimeOffset(getOffset());
        mSettingsStore.commit(null);

    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_second_time_config;
    }


}
