/*
 * Routes the booster's restriction queries, debug and dump calls to a remote service through its
 * generated binder interface. BoosterManager.create loads this class by name and calls the IBinder
 * constructor only when the service is registered, so callers reach it through getInstance. Each
 * override returns the remote result directly. On RemoteException it logs and returns the base
 * class value instead: false, null, an empty dump or nothing. Power save mode methods are not
 * overridden, so they keep reading and writing the system property directly.
 */
package tct.booster;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class BoosterManagerImpl extends BoosterManager {
	private IBoosterManager mService;
	
	/**
	 * Wraps the service binder in a proxy; the create path only calls this with a non-null binder.
	 */
	public BoosterManagerImpl(IBinder b) {
		mService = IBoosterManager.Stub.asInterface(b);
	}
	
	@Override
	public boolean setPackageRestricted(String packageName, boolean restrict) {
		try {
			return mService.setPackageRestricted(packageName, restrict);
		} catch (RemoteException e) {
			Log.w(TAG, "setPackageRestricted # binder call failed.", e);
		}
		return false;
	}
	
	@Override
	public boolean isPackageRestricted(String packageName) {
		try {
			return mService.isPackageRestricted(packageName);
		} catch (RemoteException e) {
			Log.w(TAG, "isPackageRestricted # binder call failed.", e);
		}
		return false;
	}
	
	@Override
	public List<String> getPackagesRestricted() {
		try {
			return mService.getPackagesRestricted();
		} catch (RemoteException e) {
			Log.w(TAG, "getPackagesRestricted # binder call failed.", e);
		}
		// On failure the base class returns null, so callers of the list getters must handle a
		// null list.
		return super.getPackagesRestricted();
	}
	
	@Override
	public List<String> getPackagesUsedInLauncher() {
		try {
			return mService.getPackagesUsedInLauncher();
		} catch (RemoteException e) {
			Log.w(TAG, "getPackagesUsedInLauncher # binder call failed.", e);
		}
		return super.getPackagesUsedInLauncher();
	}
	
	@Override
	public List<String> getPackagesHeldWakeLock() {
		try {
			return mService.getPackagesHeldWakeLock();
		} catch (RemoteException e) {
			Log.w(TAG, "getPackagesHeldWakeLock # binder call failed.", e);
		}
		return super.getPackagesHeldWakeLock();
	}
	
	@Override
	public List<String> getPackagesWithAdj() {
		try {
			return mService.getPackagesWithAdj();
		} catch (RemoteException e) {
			Log.w(TAG, "getPackagesWithAdj # binder call failed.", e);
		}
		return super.getPackagesWithAdj();
	}
	
	@Override
	public List<String> getPackagesBeingRecording() {
		try {
			return mService.getPackagesBeingRecording();
		} catch (RemoteException e) {
			Log.w(TAG, "getPackagesBeingRecording # binder call failed.", e);
		}
		return super.getPackagesBeingRecording();
	}
	
	@Override
	protected void debug(boolean enabled) {
		try {
			mService.debug(enabled);
		} catch (RemoteException e) {
			Log.w(TAG, "debug # binder call failed.", e);
		}
	}
  
	@Override
	protected String dump() {
		try {
			return mService.dump();
		} catch (RemoteException e) {
			Log.w(TAG, "dump # binder call failed.", e);
		}
		return super.dump();
	}    
}
