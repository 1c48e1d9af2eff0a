package tordebex;

import android.animation.ValueAnimator;
import android.support.wearable.view.WearableListView;
import android.view.View;

/**
 * List row holder that, besides the usual centre callbacks, animates the item's scaling value to
 * its maximum when the row becomes central and to its minimum when it stops being central.
 */
public class ExtendedViewHolder extends WearableListView.ViewHolder {
    private static final long ANIMATION_DURATION_MS = 150;
    private ValueAnimator mAnimator;

    public ExtendedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onCenterProximity(boolean isCentralItem, boolean animate) {
        super.onCenterProximity(isCentralItem, animate);
        if (!(itemView instanceof ExtendedOnCenterProximityListener)) {
            return;
        }
        final ExtendedOnCenterProximityListener item = (ExtendedOnCenterProximityListener) itemView;
        float target = isCentralItem ? item.getProximityMaxValue() : item.getProximityMinValue();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            item.setScalingAnimatorValue(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(item.getCurrentProximityValue(), target);
        mAnimator.setDuration(ANIMATION_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setScalingAnimatorValue((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
