// Replaces the co.smartwatchface watch-face library's BasicLayer (own code, written from its
// callers): a layer's position (fractions of the face), rotation (degrees clockwise, 0 = 12
// o'clock), visibility per watch state, and a one-time init before it first draws.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.WatchFaceLayer;

public class BasicLayer implements WatchFaceLayer {
    private float mPositionX = 0.5f;
    private float mPositionY = 0.5f;
    private float mRotation = 0f;
    private boolean mVisible = true;
    private boolean mVisibleWhenDimmed = true;
    private boolean mVisibleWhenOff = true;
    private boolean mInitialized = false;

    public void setPosition(float positionX, float positionY) {
        mPositionX = positionX;
        mPositionY = positionY;
    }

    public void setPositionX(float positionX) {
        mPositionX = positionX;
    }

    public void setPositionY(float positionY) {
        mPositionY = positionY;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setVisibleWhenDimmed(boolean visibleWhenDimmed) {
        mVisibleWhenDimmed = visibleWhenDimmed;
    }

    public void setVisibleWhenOff(boolean visibleWhenOff) {
        mVisibleWhenOff = visibleWhenOff;
    }

    protected float getPositionX() {
        return mPositionX;
    }

    protected float getPositionY() {
        return mPositionY;
    }

    protected float getRotation() {
        return mRotation;
    }

    /**
     * Runs init once on the first call, then draws only if visible in the face's current state.
     */
    @Override
    public void draw(WatchFace watchFace, Canvas canvas) {
        if (!mInitialized) {
            mInitialized = true;
            init(watchFace);
        }
        boolean visible;
        switch (watchFace.getWatchState()) {
            case AMBIENT:
                visible = mVisible && mVisibleWhenDimmed;
                break;
            case OFF:
                visible = mVisible && mVisibleWhenOff;
                break;
            default:
                visible = mVisible;
                break;
        }
        if (visible) {
            onDraw(watchFace, canvas);
        }
    }

    protected void init(WatchFace watchFace) {
    }

    protected void onDraw(WatchFace watchFace, Canvas canvas) {
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
    }

    @Override
    public void destroy(WatchFace watchFace) {
    }
}
