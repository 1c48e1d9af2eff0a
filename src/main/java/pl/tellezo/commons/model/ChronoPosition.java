/*
 * Maps four slots around the dial to a stored string key, name and summary string resources, and
 * an x/y pair that applyPosition passes to a layer's setPosition, doing nothing for a null layer.
 */
package pl.tellezo.commons.model;

import co.smartwatchface.library.ui.layers.BasicLayer;

import pl.tellezo.commons.R;

public enum ChronoPosition {
    /**
     * Opposite slots mirror about 0.5: left and right x sum to 1.0 (0.271875 + 0.728125) at y 0.5,
     * and top and bottom y do the same (0.253125 + 0.746875) at x 0.5.
     */
    LEFT("left", R.string.label_position_left, R.string.label_summary_left, 0.271875f, 0.5f),
    BOTTOM("bot", R.string.label_position_bottom, R.string.label_summary_bottom, 0.5f, 0.746875f),
    RIGHT("right", R.string.label_position_right, R.string.label_summary_right, 0.728125f, 0.5f),
    TOP("top", R.string.label_position_top, R.string.label_summary_top, 0.5f, 0.253125f);

    private String mKey;
    private int mNameRes;
    private int mSummaryRes;

    private float mPositionX;
    private float mPositionY;


    ChronoPosition(String key, int nameRes, int summaryRes, float positionX, float positionY) {
        mKey = key;
        mNameRes = nameRes;
        mSummaryRes = summaryRes;
        mPositionX = positionX;
        mPositionY = positionY;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getSummaryRes() {
        return mSummaryRes;
    }

    public String getKey() {
        return mKey;
    }

    public float getPositionX() {
        return mPositionX;
    }

    public float getPositionY() {
        return mPositionY;
    }

    public static ChronoPosition getByKey(String key, ChronoPosition defaultPosition) {
        for (ChronoPosition position : ChronoPosition.values()) {
            if (position.mKey.equals(key)) {
                return position;
            }
        }
        return defaultPosition;
    }

    /**
     * Returns null for a null or unknown key, since the default passed on is null.
     */
    public static ChronoPosition getByKey(String key) {
        return getByKey(key, null);
    }

    public void applyPosition(BasicLayer itemLayer) {
        if (itemLayer == null) {
            return;
        }

        itemLayer.setPosition(mPositionX, mPositionY);
    }
}
