/*
 * Shows a message telling the user to configure this complication in the companion app, then
 * closes itself after four seconds. The close comes from a delayed finish_key message whose
 * handler calls finishActivity. beforeFinish removes that message if it is still pending.
 */
package de.telvaro.smartwatch.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import watch.face.free.aviator.R;

public class WeatherConfigurationActivity extends BasicRangerProviderConfigActivity {

    final int finish_key = 1;
    final long delayTimeSeconds = 4;

    private static Handler mHandler;
    private final  class FinishHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case finish_key:
                    finishActivity();
                    break;
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = findViewById(R.id.textView3);
        messageView.setText("To configure this complication \n please open companion app");
        // A Handler built with no arguments is bound to the looper of the thread that creates it,
        // here the main thread in onCreate.
        mHandler = new FinishHandler();
        // The delay is converted from seconds to milliseconds: 4 × 1000 = 4000 ms.
        mHandler.sendEmptyMessageDelayed(finish_key, delayTimeSeconds * 1000);

    }

    @Override
    protected void beforeFinish() {
        // Clearing the pending message keeps the handler from calling finishActivity again after
        // the activity has already begun finishing.
        mHandler.removeMessages(finish_key);

    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_weather_configuration;
    }
}
