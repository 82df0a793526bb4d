/*
 * Stand-in for the vendor's "applock" system service, which lives outside this code: it keeps the
 * app-lock managers that processes register and answers from them, and hands an authed package
 * on to each of them.
 */
package standin;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import tct.applock.IAppLockManager;
import tct.applock.IAppLockService;

public class AppLockService extends IAppLockService.Stub {
    private final List<IAppLockManager> mManagers = new ArrayList<>();

    void clear() {
        mManagers.clear();
    }

    @Override
    public void registerAppLockManager(IAppLockManager manager) {
        mManagers.add(manager);
    }

    @Override
    public boolean shouldLockActivity(String packageName) throws RemoteException {
        for (IAppLockManager m : mManagers) {
            if (m.shouldLockActivity(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAuthedPackage(String packageName) throws RemoteException {
        for (IAppLockManager m : mManagers) {
            m.setAuthedPackage(packageName);
        }
    }
}
