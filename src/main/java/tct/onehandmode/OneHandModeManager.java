package tct.onehandmode;

import android.os.ServiceManager;
import android.util.Log;

/**
 * <p>
 * This class provides access to one hand mode manager
 * </p>
 */
public class OneHandModeManager{
    private static final String TAG = "OneHandModeManager";

    /**
     * Name the service is looked up by in ServiceManager; it must match the name the service
     * registers under.
     */
    public static final String ONEHAND_NAME = "tct_onehand";

    // Whether the one hand mode feature is enabled.
    public static final String ONEHAND_MODE_ENABLED = "persist.sys.onehandedenabled";
    // Whether the system is currently in one hand mode
    public static final String INONEHANDMODE = "persist.sys.inonehandmode";

    // the default config scale
    public static final String ONEHAND_SCALE = "persist.sys.onehandedscale";
    // one hand mode position right
    public static final String ONEHAND_RIGHT_MODE = "persist.sys.onehandedrightmode";

    // one hand mode offset x
    public static final String ONEHAND_OFFSET_X = "persist.sys.onehandedoffsetx";
    // one hand mode offset y
    public static final String ONEHAND_OFFSET_Y = "persist.sys.onehandedoffsety";

    // boolean first init
    public static final String ONEHAND_FIRST_INIT = "persist.sys.first_init";

    // dialog title
    public static final String ONEHAND_TIPS_TITLE = "TctOneHandedTips";

    // back ground title
    public static final String ONEHAND_BG_TITLE = "OneHandModeBg";

    // small screen
    public static final float ONEHAND_SMALL_INCH = 0.625f;
    // middle screen
    public static final float ONEHAND_MIDDLE_INCH = 0.725f;
    // large screen
    public static final float ONEHAND_LARGE_INCH = 0.825f;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialization makes that thread-safe without locking.
     */
    private static class OneHandModeManagerHolder {
        public static final OneHandModeManager sInstance = new OneHandModeManager();
    }

    private IOneHandModeManager mOneHandModeManagerService;

    /**
     * Constructor, not public because SDK application can NOT instantiate
     * this class
     */
    private OneHandModeManager() {
        // The binder is looked up here, and again by service() while it is missing or dead.
        mOneHandModeManagerService = IOneHandModeManager.Stub.asInterface(
                ServiceManager.getService(ONEHAND_NAME));
    }

    private IOneHandModeManager service() {
        if (mOneHandModeManagerService == null
                || !mOneHandModeManagerService.asBinder().isBinderAlive()) {
            mOneHandModeManagerService = IOneHandModeManager.Stub.asInterface(
                    ServiceManager.getService(ONEHAND_NAME));
        }
        return mOneHandModeManagerService;
    }

    /**
     * Get instance of {@code OnehandModeManager}.
     * @return an instance of {@code OnehandModeManager}.
     */
    public static OneHandModeManager getInstance() {
        return OneHandModeManagerHolder.sInstance;
    }

    /**
     * Enable the one hand mode.
     * @return false if the service call failed
     */
    public boolean enableOneHandedMode(){
        // The service calls below catch any exception and log it at info level; enable and
        // disable return false then, so callers can tell a failed call from a successful one.
        try {
            service().enable();
            return true;
        } catch (Exception e) {
            Log.i(TAG, "enableOneHandedMode Exception");
            return false;
        }
    }

    /**
     * Disable the one hand mode.
     * @return false if the service call failed
     */
    public boolean disableOneHandedMode(){
        try {
            service().disable();
            return true;
        } catch (Exception e) {
            Log.i(TAG, "disableOneHandedMode Exception");
            return false;
        }
    }

    /**
     * Gets whether one hand mode is enabled
     * @return whether one hand mode is enabled
     */
    public boolean isOneHandedEnabled() {
        try {
            return service().isOneHandedEnabled();
        } catch (Exception e){
            Log.i(TAG, "isOneHandedEnabled Exception");
            // Failure reads as "not enabled".
            return false;
        }
    }

    /**
     * Judge whether one hand mode is on the right side
     * @return true if positioned on the right
     */
    public boolean isPositionRight() {
        try {
            return service().isRightMode();
        } catch (Exception e){
            Log.i(TAG, "isPositionRight Exception");
            return false;
        }
    }

    /**
     * Set to change the mode If it true than set right else set to left.
     * @param isRight true for right, false for left
     */
    public void setPositionRight(boolean isRight){
        try {
            service().setRightMode(isRight);
        } catch (Exception e){
            Log.i(TAG, "setPositionRight Exception");
        }
    }

    /**
     * Gets the scale of the display with one hand mode.
     * @return The scale percent of the display.
     */
    public float getScale(){
        try {
            return service().getScale();
        } catch (Exception e){
            Log.i(TAG, "getScale Exception");
            // Failure reads as a scale of 1.0f, the full display size.
            return 1.0f;
        }
    }

    /**
     * Sets the scale for the display.
     * @param scale The percent of the display with one hand mode.
     */
    public void setScale(float scale){
        try {
            service().setScale(scale);
        } catch (Exception e){
            Log.i(TAG, "setScale Exception");
        }
    }

    /**
     * Judge whether the system is in one hand mode
     * @return If it is true, than enter one hand mode display.
     */
    public boolean whetherInOneHandedMode(){
        try {
            return service().whetherInOneHandedMode();
        } catch (Exception e){
            Log.i(TAG, "whetherInOneHandedMode Exception");
            // Failure reads as "not in one hand mode".
            return false;
        }
    }
}
