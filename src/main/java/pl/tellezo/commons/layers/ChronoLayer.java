package pl.tellezo.commons.layers;

import android.graphics.Canvas;

import co.smartwatchface.library.ui.WatchFace;
import co.smartwatchface.library.ui.layers.BasicLayer;
import co.smartwatchface.library.ui.layers.CompoundBasicLayer;

import java.util.ArrayList;
import java.util.List;

import pl.tellezo.commons.model.ChronoPosition;

/**
 * Base of the dial layers. A subclass lays its inner layers out around the face's centre and wraps
 * them in init; the group is then drawn once per slot, moved from the centre to that slot.
 */
public class ChronoLayer extends BasicLayer {
    private final List<ChronoPosition> mPositions = new ArrayList<>();
    private CompoundBasicLayer mWrappedLayer;

    protected void setWrappedLayer(WatchFace watchFace, CompoundBasicLayer layer) {
        mWrappedLayer = layer;
    }

    public void clearPositions() {
        mPositions.clear();
    }

    public void addPosition(ChronoPosition position) {
        mPositions.add(position);
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        if (mWrappedLayer == null) {
            return;
        }
        for (ChronoPosition position : mPositions) {
            canvas.save();
            canvas.translate((position.getPositionX() - 0.5f) * watchFace.getWatchFaceWidth(),
                    (position.getPositionY() - 0.5f) * watchFace.getWatchFaceHeight());
            mWrappedLayer.draw(watchFace, canvas);
            canvas.restore();
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
        super.onWatchStateChanged(watchFace, watchState);
        if (mWrappedLayer != null) {
            mWrappedLayer.onWatchStateChanged(watchFace, watchState);
        }
    }

    @Override
    public void destroy(WatchFace watchFace) {
        super.destroy(watchFace);
        if (mWrappedLayer != null) {
            mWrappedLayer.destroy(watchFace);
        }
    }
}
