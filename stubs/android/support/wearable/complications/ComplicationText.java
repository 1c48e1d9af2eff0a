// Stand-in for the Wear OS support library's ComplicationText: plain text only (no time-dependent
// text), made with plainText and read back with getText.
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {
    private final CharSequence mText;

    private ComplicationText(CharSequence text) {
        mText = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    /** Returns the text to show at the given time, or null for a null complication text. */
    public static CharSequence getText(Context context, ComplicationText complicationText,
                                       long dateTimeMillis) {
        return complicationText == null ? null : complicationText.mText;
    }
}
