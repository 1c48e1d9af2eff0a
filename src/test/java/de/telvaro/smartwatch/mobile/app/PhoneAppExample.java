/*
 * Starts the phone app from its own manifest on a 360x800dp screen, prints the settings preference
 * tree to standard output, and renders the window to a PNG. run sets up MainActivity and gets the
 * screen through PhoneScreen, which print walks recursively. It then measures, lays out and draws
 * the decor view into a bitmap and saves that bitmap under target/.
 */
package de.telvaro.smartwatch.mobile.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;

import de.telvaro.smartwatch.mobile.app.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone app's start from its own manifest (src/mobile/AndroidManifest.xml, which names the
 * phone's Application): opens its launcher activity, prints what the settings screen shows and
 * saves it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "mobile/AndroidManifest.xml", qualifiers = "w360dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Printing the Application class shows which Application the phone manifest made
        // Robolectric load.
        System.out.println("Started " + activity.getClass().getName() + " in "
                + RuntimeEnvironment.getApplication().getClass().getName());
        PreferenceScreen screen = PhoneScreen.of(activity);
        print(screen, "");

        // The decor view is measured and laid out explicitly so that drawing has a size; at mdpi
        // one dp is one pixel, so 360x800 covers the whole screen.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 800);
        Bitmap bitmap = Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws; if target/ does not exist,
        // opening the file throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/phone-settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to target/phone-settings.png");
    }

    /**
     * Depth-first: each preference's line is followed by its children's lines, indented two more
     * spaces.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            CharSequence summary = preference.getSummary();
            if (preference instanceof TwoStatePreference) {
                TwoStatePreference toggle = (TwoStatePreference) preference;
                // A toggle prints the summary for its current state instead of its plain summary.
                summary = toggle.isChecked() ? toggle.getSummaryOn() : toggle.getSummaryOff();
            }
            // A null summary prints the title alone, without the dash.
            System.out.println(indent + preference.getTitle() + (summary == null ? "" : " - " + summary));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
