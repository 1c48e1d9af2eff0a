// Replaces the co.smartwatchface watch-face library's RefreshRate (own code, written from its
// callers): how long the engine's frame timer waits before the next frame.
package co.smartwatchface.library.utils;

public enum RefreshRate {
    FPS_15,
    ONCE_PER_SECOND;

    public long getDelay(long nowMs) {
        if (this == FPS_15) {
            return 1000 / 15;
        }
        return 1000 - nowMs % 1000;
    }
}
