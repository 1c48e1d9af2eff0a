// Stand-in for the Wear OS support library's ComplicationData: the data a complication provider
// sends to the watch face. On this host the provider is whoever builds one with the Builder.
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * This stub is not Parcelable, unlike the support library's ComplicationData, so an instance
 * cannot be put into an Intent or a Bundle.
 */
public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_LARGE_IMAGE = 8;

    public static final int IMAGE_STYLE_ICON = 2;

    private final int mType;
    private final PendingIntent mTapAction;
    private final long mStartTime;
    private final long mEndTime;
    private final Icon mIcon;
    private final Icon mSmallImage;
    private final Icon mLargeImage;
    private final int mImageStyle;
    private final ComplicationText mShortText;
    private final ComplicationText mShortTitle;
    private final ComplicationText mLongText;
    private final ComplicationText mLongTitle;
    private final float mMinValue;
    private final float mMaxValue;
    private final float mValue;

    private ComplicationData(Builder builder) {
        mType = builder.mType;
        mTapAction = builder.mTapAction;
        mStartTime = builder.mStartTime;
        mEndTime = builder.mEndTime;
        mIcon = builder.mIcon;
        mSmallImage = builder.mSmallImage;
        mLargeImage = builder.mLargeImage;
        mImageStyle = builder.mImageStyle;
        mShortText = builder.mShortText;
        mShortTitle = builder.mShortTitle;
        mLongText = builder.mLongText;
        mLongTitle = builder.mLongTitle;
        mMinValue = builder.mMinValue;
        mMaxValue = builder.mMaxValue;
        mValue = builder.mValue;
    }

    public int getType() {
        return mType;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    /** True when the time lies between the start time and the end time, both included. */
    public boolean isActive(long currentTimeMillis) {
        return currentTimeMillis >= mStartTime && currentTimeMillis <= mEndTime;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public Icon getSmallImage() {
        return mSmallImage;
    }

    public Icon getLargeImage() {
        return mLargeImage;
    }

    public int getImageStyle() {
        return mImageStyle;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public ComplicationText getShortTitle() {
        return mShortTitle;
    }

    public ComplicationText getLongText() {
        return mLongText;
    }

    public ComplicationText getLongTitle() {
        return mLongTitle;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public float getValue() {
        return mValue;
    }

    public static final class Builder {
        private final int mType;
        private PendingIntent mTapAction;
        private long mStartTime;
        private long mEndTime = Long.MAX_VALUE;
        private Icon mIcon;
        private Icon mSmallImage;
        private Icon mLargeImage;
        private int mImageStyle;
        private ComplicationText mShortText;
        private ComplicationText mShortTitle;
        private ComplicationText mLongText;
        private ComplicationText mLongTitle;
        private float mMinValue;
        private float mMaxValue;
        private float mValue;

        public Builder(int type) {
            mType = type;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        /** Optional: the data is not active before this time. */
        public Builder setStartTime(long startTime) {
            mStartTime = startTime;
            return this;
        }

        /** Optional: the data is not active after this time. */
        public Builder setEndTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mIcon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mSmallImage = smallImage;
            return this;
        }

        public Builder setLargeImage(Icon largeImage) {
            mLargeImage = largeImage;
            return this;
        }

        public Builder setImageStyle(int imageStyle) {
            mImageStyle = imageStyle;
            return this;
        }

        public Builder setShortText(ComplicationText shortText) {
            mShortText = shortText;
            return this;
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            mShortTitle = shortTitle;
            return this;
        }

        public Builder setLongText(ComplicationText longText) {
            mLongText = longText;
            return this;
        }

        public Builder setLongTitle(ComplicationText longTitle) {
            mLongTitle = longTitle;
            return this;
        }

        public Builder setMinValue(float minValue) {
            mMinValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            mMaxValue = maxValue;
            return this;
        }

        public Builder setValue(float value) {
            mValue = value;
            return this;
        }

        /**
         * This stub builds from whatever fields were set and runs no check. The support library
         * instead throws IllegalStateException when a field that the type requires is missing,
         * such as short text for TYPE_SHORT_TEXT.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
