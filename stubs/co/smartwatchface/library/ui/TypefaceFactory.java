// Replaces the co.smartwatchface watch-face library's TypefaceFactory (own code, written from its
// callers): loads each asset font once and reuses it.
package co.smartwatchface.library.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class TypefaceFactory {
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

    private TypefaceFactory() {
    }

    public static Typeface get(Context context, String assetPath) {
        Typeface typeface = sTypefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            sTypefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
