/*
 * A set of app clone hooks that leave the calling code's behaviour unchanged. Methods that take a
 * value return it as given, lookups return null, false or 0, and the void hooks do nothing. The
 * base factory in tct hands out this class directly, so callers must accept these neutral results.
 * That includes null from the badge, path, provider, query, operator name and SMS application
 * methods.
 */
package tct.appclone;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.internal.app.chooser.DisplayResolveInfo;
import com.android.internal.app.chooser.TargetInfo;
import com.android.internal.telephony.SmsApplication;

import java.io.File;
import java.util.Collection;
import java.util.List;

/** App clone hooks of a device without app clone. */
public class TctAppCloneExt {

    /**
     * Returns the same Drawable object, so no badge is added.
     */
    public Drawable getUserBadgedIcon(Context context, Drawable icon,
            ApplicationPackageManager applicationPackageManager) {
        return icon;
    }

    /**
     * Returns null for every user and density, meaning no badge Drawable. The variant below
     * behaves the same.
     */
    public Drawable getUserBadgeForDensity(UserHandle user, int density,
            ApplicationPackageManager applicationPackageManager) {
        return null;
    }

    public Drawable getUserBadgeForDensityNoBackground(UserHandle user, int density,
            ApplicationPackageManager applicationPackageManager) {
        return null;
    }

    public boolean getUserBadgedLabel(int userId) {
        return false;
    }

    public File getPathForUser(int userId) {
        return null;
    }

    public Drawable getBadgedIcon(Drawable icon, PackageManager packageManager, int userId) {
        return icon;
    }

    public void resolverActivityInit() {
    }

    public int getCloneUserId() {
        // The value PackageCloneManager gives while no clone user exists.
        return -100;
    }

    /**
     * Returns the same array reference without copying it, so the caller keeps working on its own
     * gids.
     */
    public int[] addSystemGid(int[] permGids, int userId) {
        return permGids;
    }

    /**
     * Likewise returns the caller's array unchanged.
     */
    public int[] addUserIdForBroadcast(int[] broadcastUserId, int userId) {
        return broadcastUserId;
    }

    /**
     * Returns userId whatever the action is, so the caller's target user stays the same.
     */
    public int changeToUserAll(String action, int userId) {
        return userId;
    }

    public void onSystemReady() {
    }

    public Object getSystemUserContentProvider(Object providerMap, String cpr, int targetUserId) {
        return null;
    }

    /**
     * Reports false for every permission.
     */
    public boolean checkUidPermission(String permission) {
        return false;
    }

    public int changeUserId(String packageName, int userId) {
        return userId;
    }

    public boolean isReservedClonedPkg(String packageName) {
        return false;
    }

    public void setComponentEnabledSetting(IPackageManager mPM, ComponentName componentName, int newState,
            int flags, int userId) throws RemoteException {
    }

    public void setApplicationEnabledSetting(IPackageManager mPM, String packageName, int newState,
            int flags, int userId, String callingPackage) throws RemoteException {
    }

    /**
     * Hands back the PackageInfo the caller already has and does not use pm.
     */
    public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId, PackageInfo pi,
            IPackageManager pm) throws RemoteException {
        return pi;
    }

    /**
     * Returns 0 whatever the user tables hold.
     */
    public int getCreateCloneUserId(SparseArray mUsers, SparseBooleanArray mRemovingUserIds) {
        return 0;
    }

    public void disableCloneFeature() {
    }

    public boolean isClonedPackage(String packageName) {
        return false;
    }

    public int changeUserIdForGoogle(String type, int userId) {
        return userId;
    }

    public int changeUserIdIfNeeded(int userId) {
        return userId;
    }

    public void processCloneIntent(Intent intent, ComponentName comp, List<ResolveInfo> list,
            ActivityInfo crossAi, int filterCallingUid, int mPackageUid) {
    }

    /**
     * Returns null rather than an empty list, so a caller must check the result before iterating
     * it.
     */
    public List<ResolveInfo> queryIntentActivitiesInternal(Intent intent, String resolvedType,
            int flags, int userId, Object mActivities) {
        return null;
    }

    public String getNetworkOperatorName(Context mContext) {
        return null;
    }

    public void rebuildList(List<Intent> mIntents, IBinder mToken) {
    }

    public void onListRebuilt(List<DisplayResolveInfo> mDisplayList) {
    }

    /**
     * Keeps the caller's userId and ignores cti.
     */
    public int getTargetUserId(TargetInfo cti, int userId) {
        return userId;
    }

    /**
     * Returns null, meaning no entry is picked from the collection.
     */
    public SmsApplication.SmsApplicationData getApplication(
            Collection<SmsApplication.SmsApplicationData> applications) {
        return null;
    }
}
