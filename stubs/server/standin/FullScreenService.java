/*
 * Stand-in for the vendor's "fullscreen" system service, which lives outside this code. It keeps
 * one screen flag per package in Settings.Global under FullScreenManager.FULL_SCREEN_CONFIG_PREFIX
 * followed by the package name; a package never set reads 0.
 */
package standin;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import tct.fullscreen.FullScreenManager;
import tct.fullscreen.IFullScreenManager;

public class FullScreenService extends IFullScreenManager.Stub {
    @Override
    public int getScreenFlagByPackage(String packageName) {
        return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                FullScreenManager.FULL_SCREEN_CONFIG_PREFIX + packageName, 0);
    }

    @Override
    public void setScreenFlagByPackage(String packageName, int flag) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                FullScreenManager.FULL_SCREEN_CONFIG_PREFIX + packageName, flag);
    }
}
