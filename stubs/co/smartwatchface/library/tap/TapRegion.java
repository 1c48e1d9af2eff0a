// Replaces the co.smartwatchface watch-face library's TapRegion (own code, written from its
// callers): an area of the face, in pixels, that a tap can hit.
package co.smartwatchface.library.tap;

public interface TapRegion {

    boolean contains(float x, float y);
}
