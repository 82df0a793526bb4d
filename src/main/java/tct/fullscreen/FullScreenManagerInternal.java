/*
 * Declares the full-screen operations that window and display code can call through an
 * implementation: ratio-bar and notch-bar visibility, constraining an application window's frames
 * for a rotation, producing display info for given pixel dimensions, and computing status bar
 * insets.
 */
package tct.fullscreen;

import android.graphics.Rect;
import android.view.DisplayInfo;
import android.view.WindowManager;

public abstract class FullScreenManagerInternal {

    public abstract boolean isRatioBarVisible();

    public abstract boolean isNotchBarVisible();

    public abstract void restrictApplicationWindow(Rect outFrame, Rect outContentFrame,
            Rect outVisibleFrame, boolean firstWindowLayout, WindowManager.LayoutParams attrs,
            int displayRotation);

    public abstract DisplayInfo getFullScreenDisplayInfo(DisplayInfo outInfo, int widthPixels,
            int heightPixels);

    public abstract void computeStatusBar(int displayRotation, Rect outContentInsets,
            Rect outStableInsets);
}
