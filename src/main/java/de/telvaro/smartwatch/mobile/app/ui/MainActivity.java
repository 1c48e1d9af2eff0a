/*
 * Puts the settings fragment into the window's content area on first creation.
 */
package de.telvaro.smartwatch.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;

import de.telvaro.smartwatch.mobile.app.ui.fragments.SettingsFragment;

/**
 * The phone app's start: the watch face settings, full screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and replacing it again
        // would throw away that restored copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
