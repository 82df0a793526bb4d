/*
 * Process-wide client for the system service registered under SERVICE_NAME, to which app endpoints
 * are added with this process's pid or a package name and removed by pid. The holder class creates
 * the single instance on first use. If the service lookup fails, each call retries it and does
 * nothing while the service is still missing.
 */
package tct.screenshot2;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class TctScreenShotManager {
	
    public static final String TAG = "TctScreenShotManager";
    public static final boolean DEBUG = true;
    
    private static class TctScreenShotManagerHolder {
        public static final TctScreenShotManager sInstance = new TctScreenShotManager();
    }
    
    public static TctScreenShotManager getInstance() {
        return TctScreenShotManagerHolder.sInstance;
    }
        
    private ITctApplicationThreadService mService;	
	public static final String SERVICE_NAME = "tct_screenshot";
	
	public TctScreenShotManager() {
        mService = ITctApplicationThreadService.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
        if (mService == null) {
            Log.d(TAG, "ITctApplicationThreadService is null !!!");
        }
    }
    
	/**
	 * Retries the lookup only while the service is missing; the log line runs before the outcome
	 * is known.
	 */
	private void checkService() {
    	if (mService == null) {
    		mService = ITctApplicationThreadService.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
    		Log.d(TAG, "ITctApplicationThreadService is null, check again");
    	}
    }
	
	/**
	 * Registers the endpoint under the calling process's pid; a RemoteException is logged and
	 * swallowed.
	 */
	public void addTctApplicationThread(ITctApplicationThread additionalApplicationThread) {
		
		checkService();
		
        try {
            if (mService != null) {
                mService.addTctApplicationThread(additionalApplicationThread, android.os.Process.myPid());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Same registration keyed by a package name instead of the pid, through the service's second
	 * add method.
	 */
	public void addTctApplicationThread(ITctApplicationThread additionalApplicationThread, String appPkgName) {
		
		checkService();
		
	    try {
	        if (mService != null) {
	            mService.addTctApplicationThread2(additionalApplicationThread, appPkgName);
	        }
	    } catch (RemoteException e) {
	        e.printStackTrace();
	    }
	}
	
	public void removeTctApplicationThread(int pid) {
		
		checkService();
		
        try {
            if (mService != null) {
                mService.removeTctApplicationThread(pid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Returns null when the service is unavailable or the call throws.
	 */
	public ITctApplicationThread getForegroundApplicationThread() {
		
		checkService();
		
		ITctApplicationThread applicationThread = null;
        try {
            if (mService != null) {
            	applicationThread = mService.getForegroundApplicationThread();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return applicationThread;
	}
	
}
