/*
 * Robolectric shadow of the package manager (ApplicationPackageManager) for the dual-apps screen:
 * Robolectric keeps one package set for all users, so this shadow gives the clone user its own
 * view. Installing an existing package into the clone user records it into the
 * "tct_package_clone" stand-in, deleting it there removes it, and the launcher activities queried
 * for the clone user are those of the packages cloned into it. Other users keep Robolectric's set.
 * Used with @Config(shadows = ClonePackageManagerShadow.class).
 */
package standin;

import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

import tct.appclone.PackageCloneManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ClonePackageManagerShadow extends ShadowApplicationPackageManager {

    private static boolean isCloneUser(int userId) {
        return userId != UserHandle.USER_SYSTEM
                && userId == PackageCloneManager.getInstance().getCloneUserId();
    }

    @Implementation
    @Override
    protected int installExistingPackageAsUser(String packageName, int userId)
            throws PackageManager.NameNotFoundException {
        getPackageInfo(packageName, 0); // throws NameNotFoundException for an unknown package
        // For other users this only checks that the package exists, where the platform installs it
        // in that user.
        if (isCloneUser(userId)) {
            StandIns.packageClone.addClonedPackage(packageName);
        }
        return PackageManager.INSTALL_SUCCEEDED;
    }

    @Implementation
    @Override
    protected void deletePackageAsUser(String packageName, IPackageDeleteObserver observer,
            int flags, int userId) {
        // For other users nothing is deleted, and observer is never called, unlike the real
        // package manager.
        if (isCloneUser(userId)) {
            StandIns.packageClone.removeClonedPackage(packageName);
        }
    }

    @Implementation
    @Override
    protected List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        List<ResolveInfo> all = super.queryIntentActivitiesAsUser(intent, flags, userId);
        if (userId == UserHandle.USER_SYSTEM) {
            return all;
        }
        List<ResolveInfo> inUser = new ArrayList<>();
        for (ResolveInfo ri : all) {
            if (isCloneUser(userId)
                    && StandIns.packageClone.isClonedPackage(ri.activityInfo.packageName)) {
                inUser.add(ri);
            }
        }
        return inUser;
    }
}
