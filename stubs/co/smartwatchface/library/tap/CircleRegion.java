// Replaces the co.smartwatchface watch-face library's CircleRegion (own code, written from its
// callers): a circular tap region, centre and radius in pixels.
package co.smartwatchface.library.tap;

public class CircleRegion implements TapRegion {
    private final float mCenterX;
    private final float mCenterY;
    private final float mRadius;

    public CircleRegion(float centerX, float centerY, float radius) {
        mCenterX = centerX;
        mCenterY = centerY;
        mRadius = radius;
    }

    @Override
    public boolean contains(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        return dx * dx + dy * dy <= mRadius * mRadius;
    }
}
