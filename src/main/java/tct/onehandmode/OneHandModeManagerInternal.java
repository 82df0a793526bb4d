package tct.onehandmode;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.animation.Transformation;

/**
 * one-hand mode manager local system service interface.
 *
 */
public abstract class OneHandModeManagerInternal {

    /** handleDoubleTapOnHome */
    public abstract boolean handleDoubleTapOnHome();

    /** screenshotApplications */
    public abstract void screenshotApplications(Rect bounds);

    /** notify rotation change */
    public abstract void onRotationChange(boolean rotated,int rotationChange);

    /** step Thumbnail Animation */
    public abstract void stepThumbnailAnimation(Transformation t);

    /** whether one hand mode is enabled */
    public abstract boolean isOneHandedEnabled();

    /** exit One Hand Mode */
    public abstract void exitOneHandMode();

    /** judge whether window title belongs to a one hand mode window */
    public abstract boolean isOneHandedWindowTitle(Object window);

    /** judge whether window need scale and translate*/
    public abstract boolean isWindowNeedScaleAndTranslate(Object window);

    /** get and calculate crop value*/
    public abstract void calculateCrop(Object window, Rect bounds);

    /** set surface boundaries of window */
    public abstract void setSurfaceBoundariesLocked(Object window, Rect crop);

    /** apply scale and translation of window to matrix */
    public abstract void scaleAndTranslate(Matrix matrix,Object window);

    /** return temp one hand mode state */
    public abstract boolean getTempInOneHandedMode();
}
