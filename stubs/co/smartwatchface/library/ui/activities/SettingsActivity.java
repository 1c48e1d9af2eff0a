// Stand-in for the co.smartwatchface watch-face library's SettingsActivity: a screen telling the
// user to open the watch face settings in the phone app.
package co.smartwatchface.library.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Open the watch face settings in the app on your phone.");
        setContentView(textView);
    }
}
