// Stand-in for the co.smartwatchface watch-face library's StepCountReceiver: the manifest-declared
// receiver the daily pedometer alarm points at. Nothing in this program requests step updates, so
// it only logs what it receives.
package co.smartwatchface.library.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StepCountReceiver extends BroadcastReceiver {

    private static final String TAG = "StepCountReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(" + intent + ")");
    }
}
