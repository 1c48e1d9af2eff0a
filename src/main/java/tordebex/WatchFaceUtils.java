/*
 * Static helpers shared by the watch-face code: a local broadcast announcing a configured
 * complication, checks of which ComplicationData types can carry small images, large images or
 * icons, and integer geometry for placing and cropping rects. The type checks pass a fixed list of
 * types to arrayContains. The geometry methods return new Rects and leave their inputs unchanged.
 */
package tordebex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.complications.ComplicationData;

public class WatchFaceUtils {

    /**
     * These are the action and extra keys for the broadcast; a receiver must use the same strings
     * to read the complication id and the system flag.
     */
    public static final String COMPLICATION_CONFIGURATED_ACTION = "de.telvaro.smartwatch.app.complicationscore.CONFIGCOMPL";
    public static final String COMPLICATION_CONFIGURATED_ID_EXTRA = "de.telvaro.smartwatch.app.complicationscore.COMPLICATIONID";
    public static final String COMPLICATION_CONFIGURATED_IS_SYSTEM_COMPLICATION = "de.telvaro.smartwatch.app.complicationscore.ISSYSTEMCOMPL";

    // Broadcasts locally that a complication has been configured.
    public static void sendComplicationConfiguratedIntent(Context context, int complicationId, boolean isSystemComplication) {
        Intent intent = new Intent(COMPLICATION_CONFIGURATED_ACTION);
        intent.putExtra(COMPLICATION_CONFIGURATED_ID_EXTRA, complicationId);
        intent.putExtra(COMPLICATION_CONFIGURATED_IS_SYSTEM_COMPLICATION, isSystemComplication);
        // The intent goes through LocalBroadcastManager, so only receivers registered in this
        // app's process get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //  =================
    //  Complication Type
    //  =================

    /*
     * Returns true if the ComplicationData type can carry a small image.
     */
    public static boolean checkIfSmallImageSupported(ComplicationData data) {
        // Only the small image and long text types count; every other type returns false.
        int[] smallImageSupportedTypes = {
                ComplicationData.TYPE_SMALL_IMAGE,
                ComplicationData.TYPE_LONG_TEXT,
        };
        return arrayContains(smallImageSupportedTypes, data.getType());
    }

    public static boolean checkIfLargeImageSupported(ComplicationData data) {
        int[] largeImageSupportedTypes = {
                ComplicationData.TYPE_LARGE_IMAGE,
        };
        return arrayContains(largeImageSupportedTypes, data.getType());
    }

    public static boolean checkIfIconSupported(ComplicationData data) {
        // Short text, icon, long text and ranged value types can carry an icon.
        int[] iconSupportedTypes = {
                ComplicationData.TYPE_SHORT_TEXT,
                ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_LONG_TEXT,
                ComplicationData.TYPE_RANGED_VALUE,
        };
        return arrayContains(iconSupportedTypes, data.getType());
    }
    
    //  ===
    //  Geometry
    //  ===

    // Builds a rect around a center point; all fractions are relative to the bounds' width.
    public static Rect createBoundsRect(
            float centerXFraction,
            float centerYFraction,
            float widthFraction,
            float heightFraction,
            Rect bounds) {

        // Every fraction, including the vertical ones, multiplies the width, and the result is
        // measured from the origin, not from bounds.left or bounds.top. For example, centers 0.5
        // and 0.5, width 0.4, height 0.2 and a 400 px wide bounds give 120,160,280,240.
        float boundsWidth = bounds.width();

        float centerX = centerXFraction * boundsWidth;
        float centerY = centerYFraction * boundsWidth;
        float halfComplicationWidth = widthFraction * boundsWidth/2f;
        float halfComplicationHeight = heightFraction * boundsWidth/2f;

        return new Rect(
                (int) (centerX - halfComplicationWidth),
                (int) (centerY - halfComplicationHeight),
                (int) (centerX + halfComplicationWidth),
                (int) (centerY + halfComplicationHeight));
    }

    public static Rect calculateCenterCroppedBounds(int srcWidth, int srcHeight, int desWidth, int desHeight) {
        float scale;
        // Cross-multiplying compares the aspect ratios without division; a relatively wider source
        // is scaled to the destination height and overflows sideways, otherwise it is scaled to
        // the width. For example, 200x100 into 100x100 gives a scale of 1 and the rect
        // -50,0,150,100.
        if(srcWidth*desHeight >  desWidth*srcHeight) {
            scale = desHeight * 1.0f / srcHeight;
        } else {
            scale = desWidth * 1.0f / srcWidth;
        }

        int scaledWidth = (int)(srcWidth * scale);
        int scaledHeight = (int)(srcHeight * scale);

        return new Rect(
                -(scaledWidth - desWidth)/2,
                -(scaledHeight - desHeight)/2,
                -(scaledWidth - desWidth)/2 + scaledWidth,
                -(scaledHeight - desHeight)/2 + scaledHeight);
    }

    public static Rect calculateInscribedSquareInCircleBounds(Rect bounds) {
        return calculateInscribedSquareInCircleBounds(bounds, 0);
    }

    public static Rect calculateInscribedSquareInCircleBounds(Rect bounds, int padding) {
        // Dividing by the square root of two gives the side of the square inscribed in a circle of
        // that diameter. For 100x100 bounds at the origin the inner side is 70 and the margin is
        // 15, giving 15,15,85,85; a padding of 5 gives 20,20,80,80.
        int innerBoundsWidth = (int)(bounds.width() / Math.sqrt(2));
        int innerBoundsHeight = (int)(bounds.height() / Math.sqrt(2));

        int horizontalPadding = (bounds.width() - innerBoundsWidth)/2;
        int verticalPadding = (bounds.height() - innerBoundsHeight)/2;

        return new Rect(
                bounds.left + horizontalPadding + padding,
                bounds.top + verticalPadding + padding,
                bounds.right - horizontalPadding - padding,
                bounds.bottom - verticalPadding - padding);
    }

    /* True, if array contains the value */
    public static boolean arrayContains(int[] array, int value) {
        boolean returnValue = false;
        // This is a linear scan that stops at the first match; an empty array returns false.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    /**
     * The private constructor prevents instances.
     */
    private WatchFaceUtils(){}
}
