/*
 * Provides the text part of a wearable list row. A subclass inflates a layout with the action_text
 * and sub_action_text views, calls initViews with its root, and implements the icon setters.
 * setItemInfo calls those setters before it fills in the text. The main text is drawn at 0.4 alpha
 * and reaches full alpha only while the row is centered. The sub text stays at 0.4 alpha and is
 * shown only when it is non-empty.
 */
package tordebex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.wearable.watchface.support.R;

public abstract class DefaultWearableListItemView extends LinearLayout implements ExtendedOnCenterProximityListener {
    private static final float FULL_ALPHA = 1f;
    private final float mFadedTextAlpha;
    private TextView mTextView;
    private TextView mSubTextView;

    public DefaultWearableListItemView(Context context) {
        this(context, null);
    }

    public DefaultWearableListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultWearableListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFadedTextAlpha = 0.4f;
    }

    /**
     * Must run before any setItemInfo call, because setText writes to the text views found here.
     */
    protected void initViews(View rootView) {
        mTextView = rootView.findViewById(R.id.action_text);
        mSubTextView = rootView.findViewById(R.id.sub_action_text);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new MarginLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setItemInfo(int resourceId, CharSequence text) {
        // Passes an empty sub text, so setText hides the sub text view.
        setItemInfo(resourceId, text, "");
    }

    public void setItemInfo(Drawable drawable, CharSequence text) {
        setItemInfo(drawable, text, "");
    }

    public void setItemInfo(int resourceId, CharSequence text, CharSequence subText) {
        setImageResource(resourceId);
        setText(text, subText);
    }

    public void setItemInfo(Drawable drawable, CharSequence text, CharSequence subText) {
        setImageDrawable(drawable);
        setText(text, subText);
    }

    private void setText(CharSequence text, CharSequence subText) {
        mTextView.setText(text);
        // New text starts faded, and only the next onCenterPosition call raises it to full alpha.
        mTextView.setAlpha(mFadedTextAlpha);

        mSubTextView.setText(subText);
        mSubTextView.setAlpha(mFadedTextAlpha);
        // GONE rather than INVISIBLE, so an empty or null sub text takes no space in the row.
        mSubTextView.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        mTextView.setAlpha(FULL_ALPHA);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        // Only the main text changes with position, and the sub text keeps the faded alpha set in
        // setText.
        mTextView.setAlpha(mFadedTextAlpha);
    }


    /* Sets the item icon; implemented by subclasses */
    protected abstract void setImageResource(int resourceId);

    protected abstract void setImageDrawable(Drawable drawable);

}
