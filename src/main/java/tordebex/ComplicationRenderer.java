package tordebex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationData;

/**
 * Base for drawing a single complication. Holds the current data and the icon and images loaded
 * from it, while subclasses implement draw and updateStyle.
 */
public abstract class ComplicationRenderer {
    /**
     * When false, the renderer draws its ambient look (see
     * ComplicationPainter.setRenderersDrawBackground).
     */
    protected boolean drawBackground = true;
    //region Alpha configs
    public static final int ALPHA_70 = (int) (0.7f * 256);
    public static final int ALPHA_50 = (int) (0.5f * 256);
    public static final int ALPHA_30 = 77;
    //endregion
    private final Context mContext;
    private ComplicationData mData;
    private Drawable mIcon;
    private Drawable mSmallImage;
    private Drawable mLargeImage;

    public ComplicationRenderer(Context context) {
        this.mContext = context;
    }

    /**
     * Updates the current paint configurations for lines
     */
    public void updatePaint() {

    }

    /**
     * This method loads all of the possible Icon images so that we do not have to load the icons in onDraw.
     *
     * @param complicationData The new complication data
     */
    public void setComplicationData(ComplicationData complicationData) {
        // mData is set before loading starts, so getComplicationData reflects the new data
        // immediately while the drawables arrive later.
        mData = complicationData;
        loadDrawableIconAndImages(complicationData);
    }

    public ComplicationData getComplicationData() {
        return mData;
    }

    public Context getContext() {
        return mContext;
    }

    @Nullable
    public Drawable getIcon() {
        return mIcon;
    }

    @Nullable
    protected Drawable getSmallImage() {
        return mSmallImage;
    }

    @Nullable
    protected Drawable getLargeImage() {
        return mLargeImage;
    }

    /**
     * Renders the provided drawable with the given size at the given canvas offset.
     *
     * @param yOffset     Sets the y coordinate
     * @param xOffset     Sets the x coordinate
     * @param drawable    Drawable of the icon to be drawn
     * @param imageWidth  The image drawable width
     * @param imageHeight The image drawable height
     */
    protected void drawImage(Canvas canvas,
                             int xOffset,
                             int yOffset,
                             Drawable drawable,
                             int imageWidth,
                             int imageHeight) {
        // Bounds start at the origin and the translate places the drawable. save/restore keeps the
        // translation from affecting later drawing on the same canvas.
        drawable.setBounds(0, 0, imageWidth, imageHeight);

        canvas.save();
        canvas.translate(xOffset, yOffset);
        drawable.draw(canvas);
        canvas.restore();
    }

    protected void drawImage(Canvas canvas, Rect rect, Drawable drawable) {
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }

    /**
     * Draws the current complication in the provided position.
     *
     * @param canvas        Canvas to draw in
     * @param bounds        The complication bounds
     * @param currentTimeMs The active time
     * @param inAmbientMode The current screen ambient mode
     * @param highlighted   The current highlighted flag
     */
    public abstract void draw(Canvas canvas,
                              Rect bounds,
                              long currentTimeMs,
                              boolean inAmbientMode,
                              boolean highlighted);

    /**
     * Applies the styles of the complication. It may do nothing in some of the subclass implementations.
     */
    public abstract void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle);

    /**
     * Clears the current drawables and loads the icon and images supported by the new data
     * asynchronously, delivering them on the main looper.
     */
    private void loadDrawableIconAndImages(@Nullable final ComplicationData complicationData) {

        // Load callbacks are posted to the main looper, so the drawable fields are written on the
        // main thread, and only while this data is still the current one.
        Handler handler = new Handler(Looper.getMainLooper());
        Icon icon = null;
        Icon smallImage = null;
        Icon largeImage = null;

        // Cleared first, so the getters return null until loading finishes, and draw must cope
        // with missing drawables. With null data or unsupported types they stay null.
        mIcon = null;
        mSmallImage = null;
        mLargeImage = null;

        if (complicationData != null) {
            if (WatchFaceUtils.checkIfIconSupported(complicationData)) {
                icon = complicationData.getIcon();
            }

            if (WatchFaceUtils.checkIfSmallImageSupported(complicationData)) {
                smallImage = complicationData.getSmallImage();
            }

            if (WatchFaceUtils.checkIfLargeImageSupported(complicationData)) {
                largeImage = complicationData.getLargeImage();
            }
        }

        if (icon != null) {
            icon.loadDrawableAsync(mContext, new Icon.OnDrawableLoadedListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    if (mData == complicationData) {
                        mIcon = drawable;
                    }
                }
            }, handler);
        }

        if (smallImage != null) {
            smallImage.loadDrawableAsync(mContext, new Icon.OnDrawableLoadedListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    if (mData == complicationData) {
                        mSmallImage = drawable;
                    }
                }
            }, handler);
        }

        if (largeImage != null) {
            largeImage.loadDrawableAsync(mContext, new Icon.OnDrawableLoadedListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    if (mData == complicationData) {
                        mLargeImage = drawable;
                    }
                }
            }, handler);
        }
    }
}
