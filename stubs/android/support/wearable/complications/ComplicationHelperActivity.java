// Stand-in for the Wear OS support library's ComplicationHelperActivity. The complication provider
// chooser belongs to the Wear OS system, which does not exist on this host, so this activity is a
// plain stand-in for it: it only says that no providers exist and chooses nothing. The Intent it is
// started with carries the watch face, the complication id and the supported types as extras. A
// host delivers a chosen provider to the caller's onActivityResult as RESULT_OK with an Intent
// holding a ComplicationProviderInfo under EXTRA_PROVIDER_INFO.
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ComplicationHelperActivity extends Activity {
    public static final String EXTRA_WATCH_FACE_COMPONENT_NAME =
            "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME";
    public static final String EXTRA_COMPLICATION_ID =
            "android.support.wearable.complications.EXTRA_COMPLICATION_ID";
    public static final String EXTRA_SUPPORTED_TYPES =
            "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES";
    public static final String EXTRA_PROVIDER_INFO =
            "android.support.wearable.complications.EXTRA_PROVIDER_INFO";

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
                                                           int watchFaceComplicationId,
                                                           int... supportedTypes) {
        Intent intent = new Intent(context, ComplicationHelperActivity.class);
        intent.putExtra(EXTRA_WATCH_FACE_COMPONENT_NAME, watchFace);
        intent.putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId);
        intent.putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("No complication providers exist on this host.");
        // Centred with side padding, so the line stays inside a round screen.
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
    }
}
