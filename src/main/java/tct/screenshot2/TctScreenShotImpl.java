/*
 * Routes long-screenshot commands and callback registration to the foreground app's binder
 * endpoint. addTctApplication registers this process's endpoint with the system service once. The
 * foreground endpoint is looked up once and cached until command 0 or unregisterCallback clears
 * it, so a whole run talks to the same app.
 */
package tct.screenshot2;

import android.os.IInterface;
import android.os.RemoteException;
import android.util.Slog;

public class TctScreenShotImpl extends TctScreenShot {
	
	private static final boolean sIsScreenShotInterceptExist = true;

	private static final boolean DEBUG = true;
	private static final String TAG = "TctScreenshot";
	

	private ITctApplicationThread mTctApplicationThread = null;
	private ITctApplicationThread mForegroundApplication = null;
	
	public void addTctApplication() {
		
		if(null == mTctApplicationThread){
			mTctApplicationThread = new TctApplicationThread();
			TctScreenShotManager.getInstance().addTctApplicationThread(mTctApplicationThread);
		}
	}

	public void removeTctApplication(int pid) {
		TctScreenShotManager.getInstance().removeTctApplicationThread(pid);
	}
	
	/**
	 * Command 0 only clears the cache when an endpoint is cached; without one it is forwarded like
	 * any other code. Returns false when there is no foreground endpoint.
	 */
	public boolean longScreenshot(int cmd) throws RemoteException {

		if(0 == cmd && null != mForegroundApplication){
			mForegroundApplication = null;
			Slog.d(TAG, "clear old application additional");
			return true;
		}
		
		ITctApplicationThread applicationThread = getForegroundApplicationThread();
		if(null != applicationThread){
			return applicationThread.longScreenShot(cmd);
		}
		
		return false;
	}
	
	public void registerCallback(IInterface callback) throws RemoteException{

		ITctApplicationThread applicationThread = getForegroundApplicationThread();
		if(null != applicationThread){
			applicationThread.registerCallback((ILongScreenScrollCallback) callback);
		}
	}
	
	/**
	 * Clearing the cache here makes the next run look up the foreground app again.
	 */
	public void unregisterCallback(IInterface callback) throws RemoteException{

		ITctApplicationThread applicationThread = getForegroundApplicationThread();
		if(null != applicationThread){
			applicationThread.unregisterCallback((ILongScreenScrollCallback) callback);
		}
		mForegroundApplication = null;
		Slog.d(TAG, "clear old application additional");
	}
	
	private ITctApplicationThread getForegroundApplicationThread() {
		if(null == mForegroundApplication) {
			Slog.d(TAG, "Get a new application additional");
			mForegroundApplication = TctScreenShotManager.getInstance().getForegroundApplicationThread();
			return mForegroundApplication;
		} else {
			Slog.d(TAG, "Get a old application additional");
			return mForegroundApplication;
		}
	}
}
