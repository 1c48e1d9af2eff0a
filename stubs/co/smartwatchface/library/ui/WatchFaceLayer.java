// Replaces the co.smartwatchface watch-face library's WatchFaceLayer (own code, written from its
// callers): one drawable part of the face.
package co.smartwatchface.library.ui;

import android.graphics.Canvas;

public interface WatchFaceLayer {

    void draw(WatchFace watchFace, Canvas canvas);

    void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState);

    void destroy(WatchFace watchFace);
}
