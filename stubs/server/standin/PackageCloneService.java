/*
 * Stand-in for the vendor's "tct_package_clone" system service, which lives outside this code.
 * Enabling the clone feature allocates the clone user id into persist.sys.clone.id, disabling
 * clears it; the packages installed into the clone user are tracked here.
 */
package standin;

import android.os.SystemProperties;

import java.util.HashSet;
import java.util.Set;

import tct.appclone.IPackageCloneManager;
import tct.appclone.PackageCloneManager;

public class PackageCloneService extends IPackageCloneManager.Stub {
    private final Set<String> mCloned = new HashSet<>();

    /** The clone user got this package (the package manager's install into that user). */
    public void addClonedPackage(String packageName) {
        mCloned.add(packageName);
    }

    public void removeClonedPackage(String packageName) {
        mCloned.remove(packageName);
    }

    void clear() {
        mCloned.clear();
    }

    @Override
    public boolean isClonedPackage(String packageName) {
        return SystemProperties.getInt(PackageCloneManager.SYSTEM_PROP_CLONE, -100) > 0
                && mCloned.contains(packageName);
    }

    @Override
    public boolean enableCloneFeature() {
        if (SystemProperties.getInt(PackageCloneManager.SYSTEM_PROP_CLONE, -100) <= 0) {
            SystemProperties.set(PackageCloneManager.SYSTEM_PROP_CLONE,
                    String.valueOf(PackageCloneManager.MIN_CLONE_ID));
        }
        return true;
    }

    @Override
    public void disableCloneFeature() {
        SystemProperties.set(PackageCloneManager.SYSTEM_PROP_CLONE, null); // unset: "" fails getInt here
        mCloned.clear();
    }
}
