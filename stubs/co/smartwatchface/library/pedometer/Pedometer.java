// Stand-in for the co.smartwatchface watch-face library's Pedometer: reports the device's step
// counter sensor (Sensor.TYPE_STEP_COUNTER) readings to a listener.
package co.smartwatchface.library.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Pedometer {

    public interface OnStepCountReceivedListener {
        /**
         * @param sinceReboot       the sensor's count, steps since the device rebooted
         * @param sinceLocalSetting steps since the listener was enabled
         */
        void onStepCountReceived(int sinceReboot, int sinceLocalSetting);
    }

    private final SensorManager mSensorManager;
    private OnStepCountReceivedListener mListener;
    private boolean mIsListening = false;
    /** First reading since enableListener(), or -1 before it. */
    private int mFirstValue = -1;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int value = (int) event.values[0];
            if (mFirstValue < 0) {
                mFirstValue = value;
            }
            if (mListener != null) {
                mListener.onStepCountReceived(value, value - mFirstValue);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Pedometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnStepCountReceivedListener(OnStepCountReceivedListener listener) {
        mListener = listener;
    }

    /**
     * Starts listening to the step counter; does nothing when the device has none or when already
     * listening.
     */
    public void enableListener() {
        if (mIsListening) {
            return;
        }
        Sensor stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter == null) {
            return;
        }
        mFirstValue = -1;
        mIsListening = mSensorManager.registerListener(mSensorListener, stepCounter,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void disableListener() {
        if (mIsListening) {
            mSensorManager.unregisterListener(mSensorListener);
            mIsListening = false;
        }
    }
}
