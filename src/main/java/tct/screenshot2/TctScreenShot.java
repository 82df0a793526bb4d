/*
 * Cross-process screenshot calls that do nothing here. longScreenshot always reports false, and
 * registration accepts any IInterface without keeping it. Although declared to throw
 * RemoteException, none of them do.
 */
package tct.screenshot2;

import android.os.IInterface;
import android.os.RemoteException;

/** Cross-process long screenshot hooks of a device without them. */
public class TctScreenShot {

    public void addTctApplication() {
    }

    public void removeTctApplication(int pid) {
    }

    public boolean longScreenshot(int cmd) throws RemoteException {
        return false;
    }

    public void registerCallback(IInterface callback) throws RemoteException {
    }

    public void unregisterCallback(IInterface callback) throws RemoteException {
    }
}
