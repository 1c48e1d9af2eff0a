/*
 * Extends the wearable list's center-proximity callback with a settable scaling value plus getters
 * for the current proximity value and its min and max.
 */
package tordebex.views;

import android.support.wearable.view.WearableListView;

public interface ExtendedOnCenterProximityListener extends WearableListView.OnCenterProximityListener {
    void setScalingAnimatorValue(float value);

    float getCurrentProximityValue();

    float getProximityMinValue();

    float getProximityMaxValue();
}
