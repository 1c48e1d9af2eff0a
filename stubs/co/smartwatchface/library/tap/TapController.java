// Replaces the co.smartwatchface watch-face library's TapController (own code, written from its
// callers): maps the wearable engine's tap commands (0 touch, 1 touch cancelled, 2 tap) onto
// regions; a touch shows the touched region's feedback layer, a cancel hides it, and a tap inside
// the touched region hides it and reports the region to the listener.
package co.smartwatchface.library.tap;

import co.smartwatchface.library.ui.layers.BasicLayer;

import java.util.ArrayList;
import java.util.List;

public class TapController {
    private static final int TAP_TYPE_TOUCH = 0;
    private static final int TAP_TYPE_TOUCH_CANCEL = 1;
    private static final int TAP_TYPE_TAP = 2;

    public interface OnRegionTappedListener {
        void onRegionTapped(int regionId, TapRegion region);
    }

    private static class Entry {
        final int mId;
        final TapRegion mRegion;
        final BasicLayer mFeedbackLayer;

        Entry(int id, TapRegion region, BasicLayer feedbackLayer) {
            mId = id;
            mRegion = region;
            mFeedbackLayer = feedbackLayer;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();
    private OnRegionTappedListener mListener;
    /**
     * The region the current touch started in, or null.
     */
    private Entry mTouched;

    public void setOnRegionTappedListener(OnRegionTappedListener listener) {
        mListener = listener;
    }

    public void addRegion(int id, TapRegion region, BasicLayer feedbackLayer) {
        mEntries.add(new Entry(id, region, feedbackLayer));
    }

    public void removeAllRegions() {
        releaseTouched();
        mEntries.clear();
    }

    public void onTapCommand(int tapType, int x, int y, long time) {
        switch (tapType) {
            case TAP_TYPE_TOUCH:
                releaseTouched();
                for (Entry entry : mEntries) {
                    if (entry.mRegion.contains(x, y)) {
                        mTouched = entry;
                        setFeedbackVisible(entry, true);
                        break;
                    }
                }
                break;
            case TAP_TYPE_TOUCH_CANCEL:
                releaseTouched();
                break;
            case TAP_TYPE_TAP:
                Entry touched = mTouched;
                releaseTouched();
                if (touched != null && touched.mRegion.contains(x, y) && mListener != null) {
                    mListener.onRegionTapped(touched.mId, touched.mRegion);
                }
                break;
            default:
                break;
        }
    }

    private void releaseTouched() {
        if (mTouched != null) {
            setFeedbackVisible(mTouched, false);
            mTouched = null;
        }
    }

    private static void setFeedbackVisible(Entry entry, boolean visible) {
        if (entry.mFeedbackLayer != null) {
            entry.mFeedbackLayer.setVisible(visible);
        }
    }
}
