/*
 * String constants naming the hand styles; the battery layer compares against HAND_TYPE_THIN.
 */
package pl.tellezo.commons;

public class HandTypes {
    // Hand types
    public static final String HAND_TYPE_THIN = "Thin";
    public static final String HAND_TYPE_MEDIUM = "Medium";
    public static final String HAND_TYPE_BOLD = "Bold";
}
