// Stand-in for the Wear OS support library's ProviderChooserIntent: starts the stand-in chooser,
// ComplicationHelperActivity (a plain stand-in for the Wear OS system's provider chooser).
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ProviderChooserIntent {

    private ProviderChooserIntent() {
    }

    public static void startProviderChooserActivity(Context context, ComponentName watchFace,
                                                    int watchFaceComplicationId,
                                                    int... supportedTypes) {
        Intent intent = ComplicationHelperActivity.createProviderChooserHelperIntent(
                context, watchFace, watchFaceComplicationId, supportedTypes);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
