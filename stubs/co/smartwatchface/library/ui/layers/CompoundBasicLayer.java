// Replaces the co.smartwatchface watch-face library's CompoundBasicLayer (own code, written from
// its callers): a group that draws its children in the order added and hands every call on.
package co.smartwatchface.library.ui.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.WatchFaceLayer;

import java.util.ArrayList;
import java.util.List;

public class CompoundBasicLayer extends BasicLayer {
    private final List<WatchFaceLayer> mLayers = new ArrayList<>();

    public void addLayer(WatchFaceLayer layer) {
        mLayers.add(layer);
    }

    public void removeAllLayers(WatchFace watchFace) {
        for (WatchFaceLayer layer : mLayers) {
            layer.destroy(watchFace);
        }
        mLayers.clear();
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        for (WatchFaceLayer layer : mLayers) {
            layer.draw(watchFace, canvas);
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
        for (WatchFaceLayer layer : mLayers) {
            layer.onWatchStateChanged(watchFace, watchState);
        }
    }

    @Override
    public void destroy(WatchFace watchFace) {
        for (WatchFaceLayer layer : mLayers) {
            layer.destroy(watchFace);
        }
    }
}
