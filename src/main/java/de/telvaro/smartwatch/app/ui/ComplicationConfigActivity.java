/*
 * Shows the activity_complication_config layout, with no further setup or logic of its own.
 */
package de.telvaro.smartwatch.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import watch.face.free.aviator.R;

public class ComplicationConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complication_config);

    }

}
