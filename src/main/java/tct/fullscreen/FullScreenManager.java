/*
 * Gives client code singleton access to a system service registered as "fullscreen", which stores
 * an int flag per package, and holds shared full-screen constants. The constants are a notch
 * height read from a system property, bit flags, config key strings and two hard-coded package
 * lists. The service binder is looked up once, when the holder class builds the instance, and only
 * if ro.fullscreen.support is "1". Otherwise the binder stays null, reads return 0 and writes do
 * nothing. Every exception from the remote calls is swallowed.
 */
package tct.fullscreen;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.List;

public class FullScreenManager {
    /**
     * Static but assigned from the private constructor, which the holder runs once, so all callers
     * share one binder reference.
     */
    private static IFullScreenManager sIFullscreenManager = null;

    public static final String FULLSCREEN = "fullscreen";
    /**
     * Read once during class initialisation; it is 0 when the property is unset.
     */
    public static final int NOTCH_HEIGHT = SystemProperties.getInt("ro.notch.height", 0);
    
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_WIDTH = 0;

    /**
     * Flags are combined with bitwise OR; for example FLAG_16_9_PARSE | FLAG_SHOW_NOTCH is 1 + 4 =
     * 5.
     */
    public static final int FLAG_16_9_PARSE = 1 << 0;     // parse immersive mode for resolution 16:9
    public static final int FLAG_16_9_SETTING = 1 << 1;     // whether show ratio bar when parse
    public static final int FLAG_SHOW_NOTCH = 1 << 2;     // whether show notch bar

    public static final String FULL_SCREEN_CONFIG_PREFIX = "full_screen_";
    public static String NOTCH_IMMERSIVE_MODE = "notch_immersive_mode";
    public static final String DEFAULT_NOTCH_SHORTCUT = "0,1";
    public static final String SHORTCUT_SPLITTER = ",";
         
    public static List<String> WHITE_LIST_NOTCH = new ArrayList<>();
    public static List<String> WHITE_LIST_18_9;
    static {
        //ss
        WHITE_LIST_NOTCH.add("com.tcl.screenshotex");
        //MMI TEST
        WHITE_LIST_NOTCH.add("com.jrdcom.mmitest");
        //Gallary
        WHITE_LIST_NOTCH.add("com.tcl.gallery");
        //Notch Test
        WHITE_LIST_NOTCH.add("com.android.systemui");
        //launcher
        WHITE_LIST_NOTCH.add("com.tcl.android.launcher");
        WHITE_LIST_NOTCH.add("com.tcl.android.launcher.wallpaperpicker");

        // Test
        WHITE_LIST_NOTCH.add("android.uirendering.cts");
        WHITE_LIST_NOTCH.add("android.view.cts");
        WHITE_LIST_NOTCH.add("android.assist.testapp");
        WHITE_LIST_NOTCH.add("android.assist.service");
        WHITE_LIST_NOTCH.add("android.assist.cts");
        WHITE_LIST_NOTCH.add("android.systemui.cts");
        WHITE_LIST_NOTCH.add("android.view.inputmethod.cts");
        WHITE_LIST_NOTCH.add("android.server.cts.am");
        WHITE_LIST_NOTCH.add("android.server.cts.wm");

        WHITE_LIST_18_9 = new ArrayList<>();
        WHITE_LIST_18_9.add("com.ralsalia.colorcatcher");
        WHITE_LIST_18_9.add("com.gim.mmitest");
        WHITE_LIST_18_9.add("android.systemui.cts");
    }

    public static boolean isFullScreenFeatureSupport() {
        return "1".equals(SystemProperties.get("ro.fullscreen.support"));
    }

    private FullScreenManager() {
        checkManagerHasInit();
    }

    private void checkManagerHasInit() {
        if(!isFullScreenFeatureSupport()) return;
        // checkService returns null instead of waiting when the service is not registered, and the
        // generated asInterface then returns null, which leaves the manager inert.
        IBinder b = ServiceManager.checkService(FULLSCREEN);
        sIFullscreenManager = IFullScreenManager.Stub.asInterface(b);
    }

    /**
     * The holder idiom defers construction, and therefore the service lookup, until the first
     * getInstance call, and the JVM's class initialisation makes that creation happen once.
     */
    private static class FullScreenManagerHolder {
        public static final FullScreenManager sInstance  = new FullScreenManager();
    }

    public static FullScreenManager getInstance() {
        return FullScreenManagerHolder.sInstance;
    }

    /**
     * Returns 0 both when the service is unavailable and when the remote call throws, so 0 also
     * stands for "unknown".
     */
    public int getScreenFlagByPackage(String packageName) {
        int flag = 0;
        try {
            if(sIFullscreenManager != null) {
                flag = sIFullscreenManager.getScreenFlagByPackage(packageName);
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public void setScreenFlagByPackage(String packageName, int flag) {
        try {
            if(sIFullscreenManager != null) {
                sIFullscreenManager.setScreenFlagByPackage(packageName, flag);
            }
        } catch (Exception e) {
        }
    }

}
