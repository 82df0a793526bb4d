/*
 * Gives callers the app lock calls of a device that has no app lock: every query answers false,
 * zero or null, and every setter, register and dispose call returns at once without keeping
 * anything. No state is held, so calls may come in any order and from any number of instances, and
 * the constructor ignores its context.
 */
package tct.util.applock;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.IIntentSender;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** App lock hooks of a device without app lock. */
public class AppLockHelper {

    public AppLockHelper(Context context) {
    }

    /**
     * Always false, whatever the package, so no launch is held back for a lock check; the other
     * shouldLaunch and shouldLock queries answer the same way.
     */
    public boolean shouldLaunchAppsLock(String packageName) {
        return false;
    }

    public void setAuthedActivity(String packageName) {
    }

    public void registerAppLockScreenOffAction() {
    }

    public void countAppsFrequence(String packageName) {
    }

    public void clearAllAuthedActivity() {
    }

    public boolean isLockedApp(String packageName) {
        return false;
    }

    /**
     * Returns null, not an empty list, as getRecommendedApps does too; a caller that iterates must
     * check for null first.
     */
    public ArrayList<String> getAllLockedApps() {
        return null;
    }

    public ArrayList<String> getRecommendedApps() {
        return null;
    }

    public void loadAllLockedAppsIfNeeded() {
    }

    public boolean isAppsLockEnable() {
        return false;
    }

    public void setAppsLockEnable(boolean enable) {
    }

    public void setAppsLockPassword(String password) {
    }

    public boolean shouldSetAppsLockPassword() {
        return false;
    }

    /**
     * Every password is rejected, and setAppsLockPassword stores nothing for a later check to
     * match.
     */
    public boolean authenticateAppsLockPassword(String password) {
        return false;
    }

    public boolean isFingerprintUnlockAppsLockEnable() {
        return false;
    }

    public void setFingerprintUnlockAppsLockEnable(boolean enable) {
    }

    public void insertAppsLockPackPackage(String packageName) {
    }

    public void deleteAppsLockPackage(String packageName) {
    }

    public void confirmScreenLock(String packageName) {
    }

    public void confirmScreenLock(String packageName, Intent startAgain) {
    }

    public void resetAppsLockWrongConfirmAttempts() {
    }

    public void dispose() {
    }

    /**
     * A lockout time of zero, consistent with resetAppsLockWrongConfirmAttempts having no count to
     * reset.
     */
    public int getAppsLockLockoutTimeOut() {
        return 0;
    }

    /**
     * Ignores the sender and all its fill-in arguments; nothing is started or sent on the caller's
     * behalf.
     */
    public void confirmScreenLockForIntentSender(String packageName, IIntentSender target,
            IBinder whitelistToken, Intent fillInIntent, int flagsMask, int flagsValues, Bundle bOptions) {
    }

    public boolean isLauncherPid(int pid, List<ActivityManager.RunningAppProcessInfo> runningProcess) {
        return false;
    }

    public boolean shouldLaunchAppsLockForIntentSender(String packageName, int pid,
            List<ActivityManager.RunningAppProcessInfo> runningProcess, int requestCode) {
        return false;
    }

    public void ClearAuthedActivityThreadInit() {
    }

    public void sendClearAllAuthedActivityMessage() {
    }

    public void removeClearAllAuthedActivityMessageIfNeeded() {
    }

    public boolean shouldLaunchAppsLockWhenStartActivity(String packageName, String callingPackage,
            String homeActivity, int requestCode, Intent intent) {
        return false;
    }

    public boolean shouldLockActivity(String packageName) {
        return false;
    }

    public void setAuthedPackage(String packageName) {
    }

    public void hideNotificationContent(Notification notification, String msg) {
    }
}
