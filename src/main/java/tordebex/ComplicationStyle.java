package tordebex;

import android.graphics.Color;

/**
 * Used for setting the general style of the complications, in both ambient and interactive modes.
 */
public class ComplicationStyle {
    public final int mainColor;
    public final int accentColor;

    /**
     * The color used for shadows
     */
    public final int shadowColor;

    /**
     * @param mainColor             The complication color
     * @param accentColor           The accent color to be applied for some complications
     */
    public ComplicationStyle(int mainColor, int accentColor) {
        this.mainColor = mainColor;
        this.accentColor = accentColor;
        // The shadow color is the same for every style, and only the main and accent colors come
        // from the caller.
        this.shadowColor = Color.parseColor("#807F7E");
    }
}
