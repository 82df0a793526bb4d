/*
 * Abstract in-process counterpart of the manager, declaring transition and per-app change queries
 * plus package-scan hooks, with no implementation here.
 */
package tct.ssv;

public abstract class SsvManagerInternal {
    public abstract int getTransition();

    public abstract void scanPrivPackages(Object pkgSetting);

    public abstract void scanOrdinaryPackages(Object pkgSetting, boolean isDataCleared);

    public abstract boolean isAppNeedChange(String packageName);

    public abstract void appChangeComplete(String packageName);
}
