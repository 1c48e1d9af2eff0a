// Replaces the co.smartwatchface watch-face library's WatchfaceDrawable (own code, written from its
// callers): a bitmap drawable that also carries the point, in fractions of its size, that layers
// place on their position (its pivot).
package co.smartwatchface.library.ui.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;

public class WatchfaceDrawable extends BitmapDrawable {
    private final PointF mAnchorPoint;

    /**
     * A null anchor means the centre; a given anchor is copied.
     */
    public WatchfaceDrawable(Resources resources, Bitmap bitmap, PointF anchorPoint) {
        super(resources, bitmap);
        mAnchorPoint = anchorPoint == null ? new PointF(0.5f, 0.5f) : new PointF(anchorPoint.x, anchorPoint.y);
    }

    public PointF getAnchorPoint() {
        return mAnchorPoint;
    }
}
