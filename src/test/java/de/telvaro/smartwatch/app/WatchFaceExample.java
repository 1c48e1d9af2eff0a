package de.telvaro.smartwatch.app;

import android.graphics.Bitmap;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.tellezo.commons.model.SettingsStore;

/**
 * The watch face's start: does what Wear OS would on a round 320 px watch and saves an active and
 * an ambient frame under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {

    @Test
    public void run() throws Exception {
        FaceHost face = new FaceHost(320, true);
        System.out.println("Created AviatorWatchService, its engine and a 320x320 round surface");
        face.showAndConnect();
        System.out.println("Visible and connected: stored settings applied");
        // Choosing a provider for the top slot in ConfigActivity turns the full logo off and
        // commits that; only then does the slot get data.
        SettingsStore settings = WatchApplication.getInstance().getSettingsStore();
        settings.setShowFullLogo(false);
        settings.commit(null);
        System.out.println("Provider chosen for the top slot: full logo off");
        face.complication(3, new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                .setLongText(ComplicationText.plainText("Next: Standup 10:30"))
                .build());
        System.out.println("Top slot (id 3) got long text data");
        save(face.draw(), "target/watchface-active.png");
        face.setAmbient(true);
        save(face.draw(), "target/watchface-ambient.png");
    }

    private static void save(Bitmap frame, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drew a frame to " + path);
    }
}
