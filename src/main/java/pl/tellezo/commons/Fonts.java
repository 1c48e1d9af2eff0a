/*
 * Holds the asset paths of the typeface files the layers load through TypefaceFactory.
 */
package pl.tellezo.commons;

public final class Fonts {
    public static final String HELVETICA_NEUE = "fonts/HelveticaNeue.ttf";
    public static final String CINZEL_REGULAR = "fonts/Cinzel-Regular.ttf";
    public static final String HELVETICA_BOLD = "fonts/Helvetica-Bold.otf";

    private Fonts() {
    }
}
