/*
 * Receives notice that a three-finger downward swipe was recognized.
 */
package tct.screenshot;

public interface ThreeFingerCallback {
    void onThreeFingerGestureFinished();
}
