/*
 * Stand-in for the package manager service (IPackageManager) that the framework hands the
 * app-clone hooks: packages installed per user and the enabled state of components and apps
 * per user.
 */
package standin;

import android.content.ComponentName;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class UserPackageManager extends IPackageManager.Default {
    private final Map<String, PackageInfo> mPackages = new HashMap<>();
    private final Map<String, Integer> mStates = new HashMap<>();

    /** Installs the package for the user. */
    public void install(PackageInfo pi, int userId) {
        mPackages.put(userId + ":" + pi.packageName, pi);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, long flags, int userId) {
        return mPackages.get(userId + ":" + packageName);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags,
            int userId, String callingPackage) {
        // Any name is stored and flags and callingPackage are ignored. Android's package manager
        // throws IllegalArgumentException for an unknown package or component.
        mStates.put(userId + ":" + componentName.flattenToString(), newState);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName, int userId) {
        return mStates.getOrDefault(userId + ":" + componentName.flattenToString(),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags,
            int userId, String callingPackage) {
        mStates.put(userId + ":" + packageName, newState);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName, int userId) {
        return mStates.getOrDefault(userId + ":" + packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }
}
