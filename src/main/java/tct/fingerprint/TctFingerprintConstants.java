/*
 * Holds shared constants for the fingerprint features: tags that mark a fingerprint as normal (0)
 * or private (1), system setting names for gestures and quick launch, navigation types and key
 * codes. TCT_FINGERPRINT_LAUNCH_NUM is a prefix: a slot index is appended to it to form each
 * launch setting name, as TctFingerprintLaunchApp does.
 */
package tct.fingerprint;

public class TctFingerprintConstants {
    public static final int FP_TAG_COMMON = 0; // Normal fingerprint
    public static final int FP_TAG_PRIVATE_MODE = 1; // Private fingerprint
    public static final String FINGERPRINT_PRIVATE_NAME = "Private fingerprint";
    public static final String SETTINGS_PACKAGES_NAME = "com.android.settings";
    public static final String SETTINGS_FINGERPRINT_MANAGER_ACTIVITY = "com.android.settings.fingerprint.FingerprintSettings";
    public static final String TCT_FINGERPRINT_UNLOCK_SCREEN = "tct_fingerprint_unlock_screen";
    public static final String TCT_FINGERPRINT_BACK_TO_HOME = "tct_fingerprint_back_to_home";
    public static final String TCT_FINGERPRINT_PICK_UP_CALL = "tct_fingerprint_pick_up_call";
    public static final String TCT_FINGERPRINT_TAKE_PHOTO = "tct_fingerprint_take_photo";
    public static final String TCT_FINGERPRINT_CLEAR_NOTIFICATION = "tct_fingerprint_clear_notification";
    public static final String TCT_FINGERPRINT_SWITCH_NORMAL_MODE = "tct_fingerprint_switch_normal_mode";

    public static final String TCT_FINGERPRINT_SHOW_NOTIFICATION = "tct_fingerprint_show_notification";

    public static final String TCT_FINGERPRINT_LAUNCH_NUM = "tct_fingerprint_launch_num";
    /**
     * Read from Settings.System with a default of 1; any other stored value turns quick launch
     * off.
     */
    public static final String TCT_FINGERPRINT_QUICK_LAUNCH_FUNC = "tct_fingerprint_quick_launch_func";
    /**
     * Defaults to NAVIGATE_TYPE_CAR when unset; the value picks the navigation mode parameter.
     */
    public static final String TCT_FINGERPRINT_NAVIGATE_TYPE = "tct_fingerprint_navigate_type";
    public static final String TCT_FINGERPRINT_HOME_ADDRESS = "tct_fingerprint_home_address";
    public static final int NAVIGATE_TYPE_CAR = 1;
    public static final int NAVIGATE_TYPE_TRANSIT = 2;
    /**
     * Package-private, unlike car and transit; walking is also the fallback for any unknown type.
     */
    static final int NAVIGATE_TYPE_WALK = 3;
    static final int NAVIGATE_TYPE_BIKING = 4;
    
    /**
     * Eight consecutive key code values, 0x011E through 0x0125.
     */
    public static final int KEYCODE_FP_LONGPRESS = 0x011E;
    public static final int KEYCODE_FP_CLICK = 0x011F;
    public static final int KEYCODE_FP_RIGHT = 0x0120;
    public static final int KEYCODE_FP_LEFT = 0x0121;
    public static final int KEYCODE_FP_UP = 0x0122;
    public static final int KEYCODE_FP_DOWN = 0x0123;
    public static final int KEYCODE_FP_DOUBLE_CLICK = 0x0124;
    public static final int KEYCODE_FP_POWER_EVENT = 0x0125;
    
    public static final String TCT_PRIVATE_FINGERPRINT_UNLOCK_SCREEN = "tct_private_fingerprint_unlock_screen";

}
