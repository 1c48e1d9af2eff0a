/*
 * Lets the user type a new logo name. The current name is shown as a hint, and a non-empty entry
 * is saved and committed in beforeFinish.
 */
package de.telvaro.smartwatch.app.ui;

import android.os.Bundle;
import android.widget.EditText;

import watch.face.free.aviator.R;

public class NameConfigActivity extends BasicRangerProviderConfigActivity {

    EditText nameEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameEditText = findViewById(R.id.editText);
        // Because the current name is only a hint, the field starts empty. Leaving it empty means
        // the name is not changed.
        nameEditText.setHint(mSettingsStore.getLogoName());
    }

    @Override
    protected void beforeFinish() {
        // An empty field skips both the write and the commit, so the stored name stays as it was.
        if(nameEditText.getText().length() > 0)
        {
            mSettingsStore.setLogoName(nameEditText.getText().toString());
            mSettingsStore.commit(null);
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_name_config;
    }

}
