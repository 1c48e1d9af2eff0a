/*
 * Builds a list row whose circular icon shrinks and fades as the row moves away from the list's
 * center. The constructor inflates the row layout into this view, binds the icon, and passes the
 * root to initViews so the parent class binds the text views. The proximity methods give a range
 * of 0.7 to 1, and one animator value sets both the icon's scale and its alpha.
 */
package tordebex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CircledImageView;
import android.util.AttributeSet;
import android.view.View;

import com.example.android.wearable.watchface.support.R;

public class ConfigurationListItemView extends DefaultWearableListItemView {
    private static final float PROXIMITY_MAX_VALUE = 1f;
    private static final float PROXIMITY_MIN_VALUE = 0.7f;
    private final CircledImageView mIconView;

    public ConfigurationListItemView(Context context) {
        this(context, null);
    }

    public ConfigurationListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurationListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View rootView = View.inflate(context, R.layout.list_item, this);
        mIconView = rootView.findViewById(R.id.icon);
        // The pressed circle radius is set to the proximity maximum, 1.
        mIconView.setCircleRadiusPressed(getProximityMaxValue());

        initViews(rootView);
    }

    @Override
    protected void setImageResource(int resourceId) {
        mIconView.setImageResource(resourceId);
    }

    @Override
    protected void setImageDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
    }

    @Override
    public float getProximityMaxValue() {
        return PROXIMITY_MAX_VALUE;
    }

    @Override
    public float getProximityMinValue() {
        return PROXIMITY_MIN_VALUE;
    }

    @Override
    public float getCurrentProximityValue() {
        // Reading scaleX alone is enough, because setScalingAnimatorValue always sets both axes to
        // the same value.
        return mIconView.getScaleX();
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        // One value sets size and opacity, so at 0.7 the icon is drawn at 70% size and 70% alpha.
        mIconView.setScaleX(value);
        mIconView.setScaleY(value);
        mIconView.setAlpha(value);
    }
}
