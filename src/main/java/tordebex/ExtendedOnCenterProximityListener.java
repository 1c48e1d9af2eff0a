package tordebex;

import android.support.wearable.view.WearableListView;

/**
 * Adds a value range and a setter to the center proximity callbacks, so an animator can move an
 * item between getProximityMinValue and getProximityMaxValue, starting from
 * getCurrentProximityValue.
 */
public interface ExtendedOnCenterProximityListener extends WearableListView.OnCenterProximityListener {

    /**
     * Returns the maximum possible value of custom proximity solution
     *
     * @return float Maximum possible value
     */
    public float getProximityMaxValue();

    /**
     * Returns the minimum possible value of custom proximity solution
     *
     * @return float Minimum possible value
     */
    public float getProximityMinValue();

    /**
     * Returns the current value of custom proximity solution
     *
     * @return float current value
     */
    public float getCurrentProximityValue();


    /**
     * Sets the scale value of the animator for the custom effect to the view
     *
     * @param value float The current animator value
     */
    public void setScalingAnimatorValue(float value);
}
