/*
 * Base for setting screens with a done button. Subclasses give the layout. Pressing done sets
 * RESULT_OK, runs beforeFinish and then closes the screen. The button is optional in the layout,
 * and finishActivity presses it from code.
 */
package de.telvaro.smartwatch.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.telvaro.smartwatch.app.WatchApplication;

import pl.tellezo.commons.model.SettingsStore;

import watch.face.free.aviator.R;

public abstract class BasicRangerProviderConfigActivity extends Activity {

    Button doneBtn;

    protected SettingsStore mSettingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        mSettingsStore = WatchApplication.getInstance().getSettingsStore();

        doneBtn = findViewById(R.id.done_button);
        if (doneBtn != null) {
            doneBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    setResult(Activity.RESULT_OK);
                    beforeFinish();
                    finish();
                }
            });
        }
    }

    protected void finishActivity() {
        // Needs a layout with done_button; without one, doneBtn stays null.
        doneBtn.callOnClick();
    }

    protected abstract void beforeFinish();

    abstract int getLayoutResId();
}
