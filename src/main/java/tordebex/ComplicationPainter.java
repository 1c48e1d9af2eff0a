package tordebex;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Keeps the renderers of all complication slots, plus which ids are hidden and which are
 * highlighted, and draws them scaled to the current screen bounds. Several renderers may share one
 * id, but setComplicationData gives data to at most one of them.
 */
public class ComplicationPainter {
    public static int sComplicationType = 0;
    private static final String TAG = "ComplicationPainter";
    /**
     * Ids in this set are skipped by draw. getHiddenComplications returns this live set, so
     * changes made through it take effect on the next draw.
     */
    Set<Integer> hiddenComplicationIds = new HashSet<>(3);
    private List<ComplicationRendererInfo> mComplicationsRendererInfos = new ArrayList<>();
    /* Highlighted complications */
    private SparseBooleanArray mHighlightedComplications = new SparseBooleanArray();
    private boolean mInAmbientMode = false;
    /* Helper used to check for changes on bounds and optimize updating renderer bounds */
    private Rect mOldBounds;

    public void setInAmbientMode(boolean inAmbientMode) {
        mInAmbientMode = inAmbientMode;
    }

    /**
     * Sets the complication highlighted value. Used for touch event changes.
     *
     * @param complicationId The complication id
     * @param highlighted    True if the corresponding complication is highlighted, false otherwise
     */
    public void setComplicationHighlighted(int complicationId, boolean highlighted) {
        // Ids never set read as false in draw, so complications are drawn unhighlighted by
        // default.
        mHighlightedComplications.put(complicationId, highlighted);
    }

    /**
     * Adds renderer for the corresponding complication position
     *
     * @param complicationRenderer The complication renderer
     * @param complicationId       The id of the renderer
     * @param supportedTypes       An array with the complication supported types.
     * @param centerXFraction      The complication center x position fraction (relative to the entire screen)
     * @param centerYFraction      The complication center y position fraction (relative to the entire screen)
     * @param widthFraction        The complication width fraction (relative to the entire screen)
     * @param heightFraction       The complication height fraction (relative to the entire screen)
     */
    public void addComplicationRenderer(ComplicationRenderer complicationRenderer,
                                        int complicationId,
                                        int[] supportedTypes,
                                        float centerXFraction,
                                        float centerYFraction,
                                        float widthFraction,
                                        float heightFraction) {

        // A null renderer is dropped without throwing, and the warning is logged only when WARN is
        // loggable for TAG.
        if (complicationRenderer == null) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "The renderer must not be null");
            }
        } else {
            ComplicationRendererInfo rendererInfo = new ComplicationRendererInfo(
                    complicationId,
                    complicationRenderer,
                    supportedTypes,
                    centerXFraction,
                    centerYFraction,
                    widthFraction,
                    heightFraction);

            // Renderers are drawn in insertion order, so later additions paint over earlier ones
            // where bounds overlap. Bounds are computed only when the bounds passed to draw
            // change, so a renderer added after a draw keeps an empty Rect until then.
            mComplicationsRendererInfos.add(rendererInfo);
        }
    }

    public void hideComplication(Integer complicationId) {
        hiddenComplicationIds.add(complicationId);
    }

    public boolean isComplicationVisible(Integer complicationId) {
        return !hiddenComplicationIds.contains(complicationId);
    }

    public void showComplication(Integer complicationId) {
        hiddenComplicationIds.remove(complicationId);
    }

    public Set<Integer> getHiddenComplications() {
        return hiddenComplicationIds;
    }

    /**
     * The given set is used as is, not copied, so later changes to it by the caller affect
     * drawing.
     */
    public void setHiddenComplicationIds(Set<Integer> hiddenComplicationIds) {
        this.hiddenComplicationIds = hiddenComplicationIds;
    }

    /**
     * Draws the complication renderers that have data and are not hidden.
     *
     * @param canvas              The canvas to draw into
     * @param bounds              The {@link Rect} describing the screen bounds
     * @param currentTimeInMillis Time in milliseconds to process ComplicationData validity
     */
    public void draw(Canvas canvas, Rect bounds, long currentTimeInMillis) {
        // Runs before the loop so every renderer draws with bounds matching this frame's screen
        // bounds.
        updateComplicationRendererBoundsIfChanged(bounds);

        for (ComplicationRendererInfo rendererInfo : mComplicationsRendererInfos) {
            // A renderer is drawn only if both hold; drawBackground decides how it draws. A slot
            // whose data was rejected by setComplicationData holds null and is skipped.
            if (rendererInfo.renderer.getComplicationData() != null &&
                    !hiddenComplicationIds.contains(rendererInfo.complicationId)) {
                rendererInfo.renderer.draw(
                        canvas,
                        rendererInfo.rendererBounds,
                        currentTimeInMillis,
                        mInAmbientMode,
                        mHighlightedComplications.get(rendererInfo.complicationId));
            }
        }
    }

    /**
     * Sets complication data on the complication renderer with the corresponding id
     *
     * @param id   The complication id
     * @param data The complication data
     */
    public void setComplicationData(int id, ComplicationData data) {
        // Only the first renderer with this id whose supported types include the data type
        // receives the data. Every other renderer with the same id is cleared to null, and so are
        // all of them when data is null or of an unsupported type.
        boolean dataAssigned = false;

        for (ComplicationRendererInfo complicationRendererInfo : mComplicationsRendererInfos) {

            if (complicationRendererInfo.complicationId == id) {

                if (!dataAssigned &&
                        data != null &&
                        WatchFaceUtils.arrayContains(complicationRendererInfo.supportedTypes, data.getType())) {
                    dataAssigned = true;
                    complicationRendererInfo.renderer.setComplicationData(data);
                } else {
                    complicationRendererInfo.renderer.setComplicationData(null);
                }
            }
        }
    }

    /**
     * Updates the active and ambient styles for all of the complication renderers. It forces apply the style on all complication renderers.
     *
     * @param activeStyle  Styling variables to be used in non-ambient mode
     * @param ambientStyle Styling variables to be used in ambient mode
     */
    public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        for (ComplicationRendererInfo complicationRendererInfo : mComplicationsRendererInfos) {
            complicationRendererInfo.renderer.updateStyle(activeStyle, ambientStyle);
        }
    }

    /**
     * Gets the called complication bounds.
     *
     * @param complicationId The id of the complication
     * @return The complication bounds or null if there is no rendered complication under the provided id
     */
    public Rect getComplicationBounds(int complicationId) {
        // Also null when a renderer with this id exists but currently holds no data.
        ComplicationRendererInfo rendererInfo = getRendererInfo(complicationId);
        return rendererInfo == null ? null : rendererInfo.rendererBounds;
    }

    /**
     * Checks for screen bounds changes and updates the renderers bounds only if needed
     */
    private void updateComplicationRendererBoundsIfChanged(Rect bounds) {
        // Objects.equals compares Rect edges, so a new Rect with the same edges does not trigger a
        // recompute. It also handles the first call, when mOldBounds is still null. A copy is kept,
        // so a caller's Rect changed in place still counts as new bounds.
        if (!Objects.equals(mOldBounds, bounds)) {
            mOldBounds = new Rect(bounds);
            for (ComplicationRendererInfo complicationRendererInfo : mComplicationsRendererInfos) {
                complicationRendererInfo.updateRendererBounds(bounds);
            }
        }
    }

    /**
     * Sets the flag on every renderer and lets each rebuild its paints. With false, renderers
     * draw their ambient look.
     */
    public void setRenderersDrawBackground(boolean drawBackground) {
        for (ComplicationRendererInfo complicationRendererInfo : mComplicationsRendererInfos) {
            complicationRendererInfo.renderer.drawBackground = drawBackground;
            complicationRendererInfo.renderer.updatePaint();
        }
    }

    /**
     * Gets the first renderer info with the given id whose renderer has complication data.
     *
     * @param id The complication id
     */
    private ComplicationRendererInfo getRendererInfo(int id) {
        ComplicationRendererInfo foundRendererInfo = null;

        for (ComplicationRendererInfo complicationRendererInfo : mComplicationsRendererInfos) {
            if (complicationRendererInfo.complicationId == id) {
                ComplicationData rendererData = complicationRendererInfo.renderer.getComplicationData();
                if (rendererData != null) {
                    foundRendererInfo = complicationRendererInfo;
                    break;
                }
            }
        }
        return foundRendererInfo;
    }

    /**
     * One renderer with its slot id, accepted data types and placement as fractions of the screen.
     * rendererBounds is derived from the fractions and the screen bounds.
     */
    private class ComplicationRendererInfo {
        public int complicationId;
        public ComplicationRenderer renderer;
        public int[] supportedTypes;
        /* Determines the normalized position(from the whole screen) and dimensions of the complication */
        public float centerXFraction;
        public float centerYFraction;
        public float widthFraction;
        public float heightFraction;
        /* The bounds for the renderer. Are calculated based on screen bounds and the fractions. */
        public Rect rendererBounds;

        public ComplicationRendererInfo(int complicationId,
                                        ComplicationRenderer renderer,
                                        int[] supportedTypes,
                                        float centerXFraction,
                                        float centerYFraction,
                                        float widthFraction,
                                        float heightFraction) {

            this.complicationId = complicationId;
            this.renderer = renderer;
            this.supportedTypes = supportedTypes;
            this.centerXFraction = centerXFraction;
            this.centerYFraction = centerYFraction;
            this.widthFraction = widthFraction;
            this.heightFraction = heightFraction;
            // Starts as an empty Rect so getComplicationBounds returns a non-null value even
            // before the first draw.
            rendererBounds = new Rect();
        }

        /**
         * Called only from updateComplicationRendererBoundsIfChanged, so this runs once per change
         * of screen bounds.
         */
        public void updateRendererBounds(Rect canvasBounds) {
            rendererBounds = WatchFaceUtils.createBoundsRect(centerXFraction,
                    centerYFraction,
                    widthFraction,
                    heightFraction,
                    canvasBounds);
        }
    }
}
