/*
 * Declares the internal hooks of a retail demo mode service: user activity, power key presses and
 * package name checks.
 */
package tct.retaildemo;

import android.content.Context;

/**
* Interface of retail demo mode service internal
*/
public abstract class RetailDemoModeServiceInternal {
    public abstract void onUserActivity();
    public abstract boolean onPressPowerKey(Context context);
    public abstract boolean checkPackageNameIsRetailMode(String pkg);
    public abstract boolean checkPackageNameContainsRetailMode(String pkg);
}
